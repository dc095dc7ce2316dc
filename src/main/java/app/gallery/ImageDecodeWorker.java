/*
 * Runs queued TileJobs on a TileWorker in one of two modes fixed by the constructor. In mode 0,
 * each ThumbnailRequest is posted to the main thread as a TaskRunnable, and the worker thread
 * waits until its PageCallback is done or the request is cancelled. In mode 1, each TileLoadTask
 * is drawn into a square ARGB bitmap borrowed from a per-size pool, from a thumbnail LruCache or
 * by rendering the PDF source. The result is then padded at its edges and delivered through the
 * job owner's scheduler. The bitmap goes back to its pool when the delivery's release runs, or at
 * once if the job was cancelled.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import app.dialog.TaskRunnable;
import app.pager.AbstractPdfSource;
import app.reader.callback.PageCallback;
import app.reader2.LayoutConfig;
import app.error.PageLoadException;
import errors.PageException;
import errors.RenderException;

import render.RenderRequest;

import tiles.TileLoadTask;
import tiles.TileDelivery;
import tiles.TileJob;
import tiles.TileKey;
import tiles.TileWorker;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Worker ใช้ถอดรหัส / render ภาพ
 * รองรับ 2 โหมด:
 * 0 → decode thumbnail จาก renderer
 * 1 → render tile ของ PDF
 */
public final class ImageDecodeWorker extends TileWorker {

    /**
     * mode selects the branch in process. handler and cache are typed Object because their
     * contents differ by mode: a PDF source and a size-keyed pool map in mode 1, a main-thread
     * Handler and a LayoutConfig in mode 0.
     */
    public final int mode;
    public final Object handler;
    public final Object cache;

    /**
     * constructor สำหรับ renderer worker
     */
    public ImageDecodeWorker(
            AbstractPdfSource renderer,
            PriorityBlockingQueue queue,
            ConcurrentHashMap cache,
            int priority
    ) {
        // Tile mode passes priority to TileWorker. cache must map tile sizes to Queues of Bitmaps,
        // since process casts it that way.
        super(queue, priority);
        this.mode = 1;
        this.handler = renderer;
        this.cache = cache;
    }

    /**
     * constructor สำหรับ thumbnail decoder
     */
    public ImageDecodeWorker(
            LinkedBlockingQueue queue,
            LayoutConfig cacheConfig
    ) {
        // Thumbnail mode uses a fixed priority of 10. The Handler is bound to the main looper, so
        // TaskRunnables posted from process run on the UI thread.
        super(queue, 10);
        this.mode = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.cache = cacheConfig;
    }

    @Override
    public void process(TileJob job) {

        switch (mode) {

            /* ---------------- thumbnail decode ---------------- */
            case 0: {
                ThumbnailRequest request = (ThumbnailRequest) job;

                PageCallback callback =
                        new PageCallback(this, request);

                Handler h = (Handler) handler;

                // The thumbnail work itself runs on the main thread; this worker only posts it and
                // then blocks.
                h.post(
                        new TaskRunnable(
                                this,
                                request,
                                callback,
                                1
                        )
                );

                // Polls every 10 ms, so this worker handles one thumbnail at a time. It moves on
                // once the callback is done, or once ImageAdapter marks the request cancelled
                // while rebinding the view.
                while (!callback.done && !request.cancelled) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early. Thread.sleep clears the interrupt flag
                        // when it throws, and the flag is not set again here.
                        break;
                    }
                }

                break;
            }

            /* ---------------- tile rendering ---------------- */
            default: {
                TileLoadTask renderJob = (TileLoadTask) job;

                TileKey key = renderJob.key;

                /* -------- ดึง bitmap pool -------- */
                ConcurrentHashMap bitmapPoolMap =
                        (ConcurrentHashMap) cache;

                Queue bitmapPool =
                        (Queue) bitmapPoolMap.get(key.size);

                // Creates the pool for this size lazily. putIfAbsent settles a race between
                // workers: when another thread inserted first, its queue is used, so each size
                // ends up with one shared queue.
                if (bitmapPool == null) {

                    bitmapPool = new ConcurrentLinkedQueue();

                    Queue existing =
                            (Queue) bitmapPoolMap.putIfAbsent(
                                    key.size,
                                    bitmapPool
                            );

                    if (existing != null) {
                        bitmapPool = existing;
                    }
                }

                /* -------- ดึง bitmap ออกจาก pool -------- */
                int size = key.size;
                // key.size is both the map key and the side length, so size 256 gives a 256 by 256
                // buffer whether it is pooled or new.
                Bitmap buffer = (Bitmap) bitmapPool.poll();

                if (buffer == null) {
                    buffer = Bitmap.createBitmap(size, size,
                            Bitmap.Config.ARGB_8888);
                }

                // A reused bitmap still holds the previous tile's pixels, so it is cleared to
                // transparent before anything is drawn.
                new Canvas(buffer).drawColor(
                        0,
                        PorterDuff.Mode.CLEAR
                );


                String key2 = key.name;
                Rect source = key.sourceRect;
                Rect target = key.targetRect;
                boolean isThumbnail = key.flag;

                RenderRequest treatment =
                        new RenderRequest(2);

                AbstractPdfSource pdf =
                        (AbstractPdfSource) handler;

                // The cache key is the name after its first underscore, so a_b_c gives b_c. With
                // no underscore, indexOf returns -1 and substring(0) yields the whole name.
                int idx = key2.indexOf("_");
                String cacheKey = key2.substring(idx + 1);

                // Leaving this block with break render skips rendering and cache storing, but the
                // seam and delivery steps below still run.
                render: {

                    /* -------- ตรวจ cache -------- */
                    if (isThumbnail) {

                        LruCache thumbCache =
                                pdf.cache;

                        Bitmap thumb = null;

                        if (thumbCache != null) {
                            thumb = (Bitmap) thumbCache.get(cacheKey);
                        }

                        // Only a cache hit changes the flow. It is drawn at the buffer origin and
                        // rendering is skipped; on a miss, rendering follows whatever the buffer
                        // width.
                        if (thumb != null ||
                                buffer.getWidth() > 256) {

                            if (thumb != null) {

                                new Canvas(buffer).drawBitmap(
                                        thumb,
                                        0,
                                        0,
                                        new Paint()
                                );

                                break render;
                            }
                        }
                    }

                    /* -------- render PDF -------- */
                    try {

                        // Thumbnails render the whole page into target, while other tiles draw the
                        // source region into target. Both write into buffer with the same
                        // RenderRequest.
                        if (isThumbnail) {

                            pdf.renderPage(
                                    cacheKey,
                                    target,
                                    buffer,
                                    treatment
                            );

                        } else {

                            pdf.drawTile(
                                    cacheKey,
                                    source,
                                    target,
                                    buffer,
                                    treatment
                            );
                        }

                    } catch (Throwable thrown) {
                        // The sources throw their checked failures without declaring them.
                        if (thrown instanceof RenderException) {
                            RenderException e = (RenderException) thrown;

                            RenderException rethrown = e;

                            // For thumbnails, every render failure is raised as PageException,
                            // keeping its code, page key and cause.
                            if (isThumbnail) {
                                // Only the cause of the caught RenderException is carried into the
                                // PageException; the RenderException itself leaves the chain.
                                // Non-thumbnail tiles rethrow it unchanged.
                                rethrown = new PageException(
                                        e.code,
                                        e.pageKey,
                                        e.getCause()
                                );
                            }

                            throw sneakyThrow(rethrown);
                        }
                        // Unlike the RenderException case, the PageLoadException itself becomes
                        // the cause, and the page key is cacheKey.
                        if (thrown instanceof PageLoadException) {
                            PageLoadException e = (PageLoadException) thrown;

                            // Page load failures are wrapped with the page key; thumbnails get the
                            // PageException variant.
                            throw sneakyThrow(isThumbnail ?
                                    new PageException(
                                            e.code,
                                            cacheKey,
                                            e
                                    ) :
                                    new RenderException(
                                            e.code,
                                            cacheKey,
                                            e
                                    ));
                        }
                        throw sneakyThrow(thrown);
                    }

                    /* -------- เก็บ cache -------- */
                    if (!renderJob.cancelled &&
                            isThumbnail &&
                            pdf.cache != null) {

                        // Cancelled jobs store nothing. The cached copy is a new bitmap of
                        // target's size, taken from the buffer's top-left, so the entry is not
                        // affected when the pooled buffer is later cleared and reused. For
                        // example, a 180 by 240 target in a 256 buffer caches a 180 by 240 bitmap.
                        Bitmap cacheBmp =
                                Bitmap.createBitmap(
                                        target.width(),
                                        target.height(),
                                        Bitmap.Config.ARGB_8888
                                );

                        new Canvas(cacheBmp).drawBitmap(
                                buffer,
                                0,
                                0,
                                new Paint()
                        );

                        LruCache thumbCache = pdf.cache;

                        if (thumbCache != null) {
                            thumbCache.put(cacheKey, cacheBmp);
                        }
                    }
                }

                /* -------- ตรวจ seam -------- */
                if (!renderJob.cancelled) {

                    // When target is narrower or shorter than the square buffer, its last content
                    // column or row is copied one pixel outward, so pixels just past the edge hold
                    // edge colour rather than cleared transparency. For example, a target width of
                    // 200 in a 256 buffer copies column 199 into column 200.
                    boolean seamX =
                            target.width() < buffer.getWidth();

                    boolean seamY =
                            target.height() < buffer.getHeight();

                    if (seamX || seamY) {

                        Canvas canvas =
                                new Canvas(buffer);

                        Paint paint = new Paint();

                        if (seamX) {

                            Rect left =
                                    new Rect(
                                            target.right - 1,
                                            target.top,
                                            target.right,
                                            target.bottom
                                    );

                            Rect out =
                                    new Rect(
                                            target.right,
                                            target.top,
                                            target.right + 1,
                                            target.bottom
                                    );

                            canvas.drawBitmap(
                                    buffer,
                                    left,
                                    out,
                                    paint
                            );
                        }

                        if (seamY) {

                            Rect top =
                                    new Rect(
                                            target.left,
                                            target.bottom - 1,
                                            target.right,
                                            target.bottom
                                    );

                            Rect out =
                                    new Rect(
                                            target.left,
                                            target.bottom,
                                            target.right,
                                            target.bottom + 1
                                    );

                            canvas.drawBitmap(
                                    buffer,
                                    top,
                                    out,
                                    paint
                            );
                        }

                        // The row and column copies each span only target's own extent, so the
                        // diagonal pixel at right, bottom needs its own copy from the corner
                        // pixel.
                        if (seamX && seamY) {

                            Rect corner =
                                    new Rect(
                                            target.right - 1,
                                            target.bottom - 1,
                                            target.right,
                                            target.bottom
                                    );

                            Rect out =
                                    new Rect(
                                            target.right,
                                            target.bottom,
                                            target.right + 1,
                                            target.bottom + 1
                                    );

                            canvas.drawBitmap(
                                    buffer,
                                    corner,
                                    out,
                                    paint
                            );
                        }
                    }

                    // bitmapPool and buffer were reassigned above, so the lambda needs effectively
                    // final copies. The buffer belongs to the delivery until release puts it back
                    // into the same size pool.
                    Queue pool = bitmapPool;
                    Bitmap pooled = buffer;
                    Runnable release = () -> pool.add(pooled);

                    Executor consumer =
                            renderJob.owner.scheduler;

                    consumer.execute(
                            new TileDelivery(
                                    renderJob,
                                    release,
                                    renderJob.offsets,
                                    renderJob.generation,
                                    buffer,
                                    renderJob.sourceKey
                            )
                    );

                } else {

                    // A job cancelled during rendering still costs its render, but nothing is
                    // delivered and the buffer returns to the pool at once.
                    bitmapPool.add(buffer);
                }

                break;
            }
        }
    }

    /** โยน exception ต่อโดยไม่ต้องประกาศ throws */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so any Throwable passes the
        // compiler. The cast is erased at runtime, and the original object is thrown. The
        // RuntimeException return type lets callers write throw sneakyThrow, marking the branch as
        // ending; the method never returns.
        throw (T) thrown;
    }
}
