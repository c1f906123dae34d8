package unnamed;

public class FloatAccumulator {
    private float total = 0f;
    private int count = 0;

    public void accumulate(float x) {
        total += x;
        count++;
        // Halve both values so the average stays the same and the counter cannot overflow.
        if (count == Integer.MAX_VALUE) {
            // At Integer.MAX_VALUE this leaves count at 1073741823, so count never wraps negative.
            total = total / 2;
            count = count / 2;
        }
    }
}
