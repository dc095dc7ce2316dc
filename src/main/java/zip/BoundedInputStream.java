/*
 * Serves a window of a shared RandomAccessInput as an InputStream. Reads seek to this stream's own
 * position under the input's lock and advance it by what was read. skip and available only compute
 * from the window's end.
 */
package zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a RandomAccessInput from offset on, up to limit (-1 for its end). Each read seeks first,
 * under the input's lock, so several streams can share one input.
 */
public class BoundedInputStream extends InputStream {
    public final RandomAccessInput input;
    public long position;
    public long limit = -1L;

    public BoundedInputStream(RandomAccessInput input, long offset) {
        this.input = input;
        this.position = offset;
    }

    /**
     * A negative limit means the input's length, fetched again on each call.
     */
    private long end() throws IOException {
        return this.limit < 0 ? this.input.length() : this.limit;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking gives 0 to 255, so a byte 0xFF is not taken for end of stream.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        synchronized (this.input) {
            long left = end() - this.position;
            if (left <= 0) {
                return -1;
            }
            // Another stream may have moved the shared input, so it must seek again before each
            // read.
            this.input.seek(this.position);
            // With position 90, limit 100 and length 64, at most 10 bytes are read.
            int count = this.input.read(buf, offset, (int) Math.min(length, left));
            if (count > 0) {
                this.position += count;
            }
            return count;
        }
    }

    @Override
    public long skip(long count) throws IOException {
        // Clamped to what is left and to zero, so a negative count skips nothing.
        long skipped = Math.max(0L, Math.min(count, end() - this.position));
        this.position += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, end() - this.position));
    }
}
