/*
 * Declares a closeable byte source with read, readBytes, peek, unread, isEnd and getPosition
 * operations, each of which may throw IOException.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

interface ExtractorInput2 extends Closeable {
    int read(byte[] b) throws IOException;

    int read(byte[] b, int off, int len) throws IOException;

    boolean isEnd() throws IOException;

    int read() throws IOException;

    byte[] readBytes(int length) throws IOException;

    void unread(byte[] data) throws IOException;

    void unread(byte[] data, int off, int len) throws IOException;

    void unread(int b) throws IOException;

    int peek() throws IOException;

    long getPosition() throws IOException;
}
