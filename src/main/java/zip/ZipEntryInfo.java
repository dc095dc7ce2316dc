package zip;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** One entry of a zip archive's central directory. */
public final class ZipEntryInfo {
    public String name;
    public int nameLength;
    public long localHeaderOffset;
    public long compressedSize = -1L;
    public long size = -1L;
    public int method = -1;

    /** Fills buffer completely from in, or throws EOFException. */
    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int count = in.read(buffer, done, buffer.length - done);
            if (count < 0) {
                throw new EOFException();
            }
            done += count;
        }
    }
}
