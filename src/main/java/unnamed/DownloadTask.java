/*
 * Holds a name, start, length and count for one task. Package-private setters set them and public
 * getters read them. The constructor stores its argument in a protected field. The finished flag
 * is volatile, so a value written on one thread is visible to other threads that poll isFinished.
 */
package unnamed;

import java.io.IOException;

public class DownloadTask {

    private long count;
    private String name;
    private long start;
    private long length;

    protected final DecodeContext w;
    protected volatile boolean finished;

    DownloadTask(DecodeContext w) {
        this.w = w;
    }

    public boolean isFinished() {
        return finished;
    }

    void read(DecodeContext w, DataReader reader) throws IOException {

    }

    public long getCount() {
        return count;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    void setStart(long start) {
        this.start = start;
    }

    void setLength(long length) {
        this.length = length;
    }

    void setCount(long count) {
        this.count = count;
    }

    void setName(String name) {
        this.name = name;
    }
}
