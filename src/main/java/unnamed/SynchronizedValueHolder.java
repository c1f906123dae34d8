package unnamed;

class SynchronizedValueHolder {
    /**
     * A private lock means outside code synchronizing on this holder cannot block reads or writes.
     */
    private final Object lock = new Object();
    private int value;
    private final ValueListener listener;

    SynchronizedValueHolder(ValueListener listener, int initialValue) {
        this.listener = listener;
        this.value = initialValue;
    }

    /**
     * @return Gets the most recent value recorded by {@link #setValue(int)}. The initial value is
     * supplied to the constructor.
     */
    public int getValue() {
        // Locking the read as well makes the latest setValue visible to other threads.
        synchronized (lock) {
            return value;
        }
    }

    /**
     * Sets the held value.
     *
     * @param value The new value.
     */
    void setValue(int value) {
        synchronized (lock) {
            this.value = value;
        }
    }

}
