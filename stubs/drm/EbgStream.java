// Stand-in for the Guardian DRM stream (native) of an EbgFile; reads the plain file it passes through.
package drm;

import java.io.IOException;
import java.io.RandomAccessFile;

import jp.welvimex.android.guardian.drm.EbgFile;

public final class EbgStream {
    public final Object owner;
    public final Object buffer = new byte[1];
    public final long length;
    private final RandomAccessFile file;

    public EbgStream(EbgFile owner, RandomAccessFile file, long length) {
        this.owner = owner;
        this.file = file;
        this.length = length;
    }

    /** Reads at the file's position; -1 at the end or when the file is closed. */
    public int read(byte[] buf, int offset, int count) {
        synchronized (this) {
            try {
                return this.file.read(buf, offset, count);
            } catch (IOException e) {
                return -1;
            }
        }
    }
}
