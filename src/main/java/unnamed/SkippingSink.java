/*
 * Discards written data by skipping byteCount bytes from the source; flush and close do nothing,
 * and no deadline applies.
 */
package unnamed;

final class SkippingSink implements ByteSink {
    public SkippingSink() {}

    @Override
    public void write(DataBuffer source, long byteCount) {
        NullChecks.checkParameter(source, "source");
        source.skip(byteCount);
    }

    @Override
    public void flush() {

    }

    @Override
    public IoTimeout timeout() {
        return IoTimeout.NO_DEADLINE;
    }

    @Override
    public void close() {

    }
}
