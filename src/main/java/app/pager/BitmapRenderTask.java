/*
 * Renders one document page into a new ARGB_8888 bitmap when process runs, then hands it to
 * deliver. The page size is loaded through the cache key, and the target rectangle is derived from
 * that size and the requested size. Any failure leaves process either as the original throwable or
 * wrapped in a RenderException.
 */
package app.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import app.dialog.MessagingUtils;
import app.reader.page.ResultCallback;
import errors.RenderException;
import tiles.Size;

/** Task to render a page to a bitmap of the requested size. */
public final class BitmapRenderTask extends CallbackTask {
    public final AbstractPdfSource document;
    public final String cache;
    public final int requestedWidth, requestedHeight;

    public BitmapRenderTask(Handler owner, ResultCallback callback, AbstractPdfSource document, String cache, int requestedWidth, int requestedHeight) {
        super(owner, callback);
        this.document = document;
        this.cache = cache;
        this.requestedWidth = requestedWidth;
        this.requestedHeight = requestedHeight;
    }

    @Override public final void process() {
        try {
            Size ps = document.loadPageSize(cache, null);
            int pw = ps.width, ph = ps.height;
            // A requested dimension of zero or less falls back to the page's own. With a page of
            // 800x1000 and a request of 0x600, rw is 800 and rh is 600.
            int rw = requestedWidth > 0 ? requestedWidth : pw;
            int rh = requestedHeight > 0 ? requestedHeight : ph;
            Rect rc = MessagingUtils.scaledRect(pw, ph, rw, rh);
            Bitmap bitmap = Bitmap.createBitmap(rc.width(), rc.height(), Bitmap.Config.ARGB_8888);
            try {
                document.renderPage(cache, rc, bitmap, null);
            } catch (Throwable t) {
                // Wrap anything that is not already a render error.
                RenderException error;
                if (!(t instanceof RenderException)) {
                    // An OutOfMemoryError becomes code 1, and any other throwable that is not a
                    // RenderException becomes code 999999.
                    error = t instanceof OutOfMemoryError ? new RenderException(1, cache, t) : new RenderException(999999, cache, t);
                } else {
                    error = (RenderException) t;
                }
                throw error;
            }
            deliver(bitmap);
        } catch (Throwable t) {
            // Rethrows the throwable unchanged, checked or not, without wrapping it again.
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
