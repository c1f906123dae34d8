/*
 * Adapts RecordMapper.map to UnaryFunction by binding a fixed key at construction and applying it
 * to each entry passed in.
 */
package unnamed;

public class BoundStringInvoker implements UnaryFunction {
    private final String key;

    public BoundStringInvoker(String key) {
        this.key = key;
    }

    @Override
    public Object invoke(Object entry) {
        // The argument must be a DataRecord.Section.Entry, or the cast throws ClassCastException.
        return RecordMapper.map(this.key, (DataRecord.Section.Entry) entry);
    }
}
