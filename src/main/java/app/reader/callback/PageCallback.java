package app.reader.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import app.dispatch.DispatchTask;
import app.gallery.ImageDecodeWorker;
import app.gallery.ThumbnailRequest;
import app.reader.page.ResultCallback;

/**
 * The answer to one thumbnail request: the bitmap goes to its cell on the main thread
 * (DispatchTask 8), and done lets the waiting worker take the next request.
 */
public final class PageCallback implements ResultCallback {
    public final ImageDecodeWorker worker;
    public final ThumbnailRequest request;
    public volatile boolean done;

    public PageCallback(ImageDecodeWorker worker, ThumbnailRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public void accept(Object result) {
        ((Handler) worker.handler).post(new DispatchTask(request, 8, (Bitmap) result));
        done = true;
    }
}
