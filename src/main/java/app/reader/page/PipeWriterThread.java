/*
 * A named thread that copies an input stream into a pipe's auto-closing output end until end of
 * stream, then closes both streams. The length only sizes the buffer and does not limit how much
 * is copied.
 */
package app.reader.page;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies an input stream into the write end of a pipe. */
public final class PipeWriterThread extends Thread {
    public final long length;
    public final InputStream input;
    public final ParcelFileDescriptor.AutoCloseOutputStream output;

    public PipeWriterThread(long length, InputStream input, ParcelFileDescriptor.AutoCloseOutputStream output) {
        super("OcfContentProvider pipe writer");
        this.length = length;
        this.input = input;
        this.output = output;
    }

    @Override
    public final void run() {
        OutputStream output = this.output;
        InputStream input = this.input;
        int bufferSize = 10240;
        long length = this.length;
        try {
            // buffer no larger than the content, but never empty
            byte[] buffer = new byte[length > 0 && length < bufferSize ? (int) length : bufferSize];
            while (true) {
                int read = input.read(buffer);
                if (read < 0) {
                    return;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // the reading side closing the pipe is not an error
            if (!"Broken pipe".equals(e.getMessage())) {
                // Any other I/O failure is logged as a warning and ends the copy; the finally
                // block still closes both streams and ignores their close errors.
                Log.w("OcfContentProvider", e);
            }
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {}
            try {
                output.close();
            } catch (IOException ignored) {}
        }
    }
}
