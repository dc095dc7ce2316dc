/*
 * Lets the zip reader read a plain file by position by passing each call straight to a
 * RandomAccessFile opened read-only, so the file pointer and end-of-file rules are the file's own.
 */
package app.epub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import zip.RandomAccessInput;

/** A plain file opened by path, read by position through the zip reader (PlatformHolder kind 3). */
public final class PathRandomAccessFile implements RandomAccessInput {
    public final RandomAccessFile file;

    public PathRandomAccessFile(String path) throws FileNotFoundException {
        // Mode "r" throws FileNotFoundException when the path cannot be opened for reading.
        this.file = new RandomAccessFile(path, "r");
    }

    @Override
    public int read() throws IOException {
        return this.file.read();
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        // Returns -1 at end of file and may read fewer bytes than requested.
        return this.file.read(buf, offset, length);
    }

    @Override
    public void seek(long position) throws IOException {
        // Seeking past the end is allowed; reads there return -1.
        this.file.seek(position);
    }

    @Override
    public long position() throws IOException {
        return this.file.getFilePointer();
    }

    @Override
    public long length() throws IOException {
        return this.file.length();
    }

    @Override
    public void close() throws IOException {
        this.file.close();
    }
}
