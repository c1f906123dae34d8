package unnamed;

/**
 * A collector that ignores emitted values.
 */
public final class UnitEmitter implements Bj0 {
    public static final UnitEmitter INSTANCE = new UnitEmitter();

    private UnitEmitter() {}

    @Override
    public Object emit(Object value, xK $completion) {
        // Discards value and returns f02.a immediately for any input, including null.
        return f02.a;
    }
}
