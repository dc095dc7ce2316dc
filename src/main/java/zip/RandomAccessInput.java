package zip;

import java.io.Closeable;
import java.io.IOException;

/** A file read at any position: the source a zip archive's entries are read from. */
public interface RandomAccessInput extends Closeable {
    int read() throws IOException;

    int read(byte[] buf, int offset, int length) throws IOException;

    void seek(long position) throws IOException;

    long position() throws IOException;

    long length() throws IOException;
}
