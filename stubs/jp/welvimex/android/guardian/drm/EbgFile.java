// Stand-in for the Guardian DRM file reader (native), which can't be had: a file opened without
// licence data passes through unchanged; any licence or key is refused.
package jp.welvimex.android.guardian.drm;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import drm.EbgStream;

public final class EbgFile {
    private static final HashMap<Long, RandomAccessFile> FILES = new HashMap<>();
    private static long nextHandle = 1;

    public final long h;
    public final EbgStream i;

    private EbgFile(long handle, RandomAccessFile file) throws IOException {
        this.h = handle;
        this.i = new EbgStream(this, file, file.length());
    }

    /** Opens path; authData (the licence JSON) is refused, as no key can be checked here. */
    public static EbgFile n(String path, String authData) throws IOException {
        if (authData != null) {
            throw new IOException("licence refused: DRM is not available");
        }
        RandomAccessFile file = new RandomAccessFile(path, "r");
        synchronized (FILES) {
            long handle = nextHandle++;
            FILES.put(handle, file);
            return new EbgFile(handle, file);
        }
    }

    private static RandomAccessFile file(long handle) {
        synchronized (FILES) {
            return FILES.get(handle);
        }
    }

    /** Moves the read position; false when the file is closed or the seek fails. */
    public static boolean j(long handle, long position) {
        RandomAccessFile file = file(handle);
        try {
            if (file == null) {
                return false;
            }
            file.seek(position);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The read position, or -1 when the file is closed. */
    public static long b(long handle) {
        RandomAccessFile file = file(handle);
        try {
            return file == null ? -1L : file.getFilePointer();
        } catch (IOException e) {
            return -1L;
        }
    }

    public void close() {
        RandomAccessFile file;
        synchronized (FILES) {
            file = FILES.remove(this.h);
        }
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }
}
