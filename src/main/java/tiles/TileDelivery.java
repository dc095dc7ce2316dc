package tiles;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.gl.TextureUtils;

/**
 * Runs on the session's render thread with a drawn tile: the bitmap becomes the tile's texture
 * and the tile is marked loaded, unless the task was cancelled meanwhile. The bitmap goes back to
 * its pool either way.
 */
public final class TileDelivery implements Runnable {
    public final TileLoadTask task;
    public final Runnable release;
    public final int[] loaded;
    public final int index;
    public final Bitmap bitmap;
    public final TileKey key;

    public TileDelivery(TileLoadTask task, Runnable release, int[] loaded, int index, Bitmap bitmap, TileKey key) {
        this.task = task;
        this.release = release;
        this.loaded = loaded;
        this.index = index;
        this.bitmap = bitmap;
        this.key = key;
    }

    @Override
    public void run() {
        ReaderSession session = task.owner;
        try {
            session.pending.remove(key, task);
            if (task.cancelled) {
                return;
            }
            int[] texture = new int[1];
            TextureUtils.uploadBitmap(texture, 0, bitmap);
            int[] old = session.textures.put(key, texture);
            if (old != null) {
                GLES20.glDeleteTextures(1, old, 0);
            }
            loaded[index] = 1;
            // With its base tile in place the session draws the whole page itself.
            if (task.kind == 1 && session.state == 4) {
                session.state = 6;
            }
            session.requestRender();
        } finally {
            release.run();
        }
    }
}
