/*
 * Decodes a fixed-layout header record: read pulls one float and then fourteen ints from the
 * reader, in field order, and then marks the task finished. Only width is exposed through a
 * getter; the other values stay inside this object.
 */
package unnamed;

import java.io.IOException;

public class FrameHeader extends DownloadTask {
    private float scale;
    private int width;
    private int height;
    private int depth;
    private int channels;
    private int format;
    private int flags;
    private int stride;
    private int offset;
    private int length2;
    private int count2;
    private int mode;
    private int rate;
    private int level;
    private int version;

    FrameHeader(DecodeContext context) {
        super(context);
    }

    public int getWidth() {
        return this.width;
    }

    @Override // unnamed.DownloadTask
    void read(DecodeContext ctx, DataReader reader) throws IOException {
        // The read order must match the stream layout exactly; swapping two lines would shift
        // every later value into the wrong field.
        this.scale = reader.readFloat();
        this.width = reader.readInt();
        this.height = reader.readInt();
        this.depth = reader.readInt();
        this.channels = reader.readInt();
        this.format = reader.readInt();
        this.flags = reader.readInt();
        this.stride = reader.readInt();
        this.offset = reader.readInt();
        this.length2 = reader.readInt();
        this.count2 = reader.readInt();
        this.mode = reader.readInt();
        this.rate = reader.readInt();
        this.level = reader.readInt();
        this.version = reader.readInt();
        // Set only after all reads succeed, so an IOException midway leaves the header unfinished
        // and partly filled.
        this.finished = true;
    }
}
