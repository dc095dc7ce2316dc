/*
 * Bundles four unrelated deferred actions behind one Runnable, chosen by an integer kind, with
 * three untyped slots whose meaning each case fixes by casting. One case focuses a dialog's text
 * field and opens the soft keyboard while the dialog is still showing. Another fetches a page
 * image for a thumbnail, trying a PagedSurfaceView first and falling back to the pager's worker
 * pool, and always answers the callback, with null on any failure. A third applies a loaded page
 * size and lays out again the layout holding that page, and a fourth turns raw string results into
 * ChangeEntry statuses for a page-load listener.
 */
package app.dialog;

import app.reader.callback.PageCallback;

import tiles.ReaderSession;
import tiles.LoadRequest;
import tiles.RenderWorker;
import tiles.Size;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.SpanMatcher;
import app.reader.page.LabeledValue;
import app.reader.page.PageLoadTask;
import app.reader.page.PageLoader;

import app.pager.PagerView;
import app.pager.SheetLayout;
import app.pager.WorkerPool;
import app.pager.SlotController;
import app.pager.PageLayout;
import app.pager.SizeSpec;
import app.pager.TileLoadCallback;
import app.pager.BitmapRenderTask;

import changes.ChangeEntry;
import app.gallery.ImageDecodeWorker;
import app.gallery.ThumbnailRequest;
import constraintsolver.CommandType;

import jp.welvimex.android.mars.core.PagedSurfaceView;

import app.reader2.LayoutConfig;

/**
 * Runs one of several deferred actions, chosen by kind. Cases 0, 1, 2 and 8 each use their own
 * meaning for target, argument and extra, and the casts in each case rely on that.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Any kind other than 0, 1, 2 or 8 makes run do nothing.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    /**
     * kind comes last in the parameter list, after the three payload slots.
     */
    public TaskRunnable(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MessageDialogFragment messageDialogFragment = (MessageDialogFragment) this.target;
                AlertDialog dialog = (AlertDialog) this.argument;
                EditText editText = (EditText) this.extra;

                Context context = messageDialogFragment.getContext();
                // The keyboard is requested only while the fragment still has a context and the
                // dialog is showing; otherwise the run does nothing.
                if (context != null && dialog.isShowing()) {
                    editText.requestFocus();
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
                    return;
                }
                return;
            }
            case 1: {
                ImageDecodeWorker imageDecodeWorker = (ImageDecodeWorker) this.target;
                ThumbnailRequest thumbnailRequest = (ThumbnailRequest) this.argument;
                PageCallback pageCallback = (PageCallback) this.extra;
                LayoutConfig layoutConfig = (LayoutConfig) imageDecodeWorker.cache;
                int position = thumbnailRequest.position;
                // Positions are zero-based and page numbers one-based, so position 0 is page 1.
                int pageNumber = position + 1;
                BookPageView bookPageView = layoutConfig.reader.pageView;
                // This early exit answers pageCallback directly with null, skipping
                // TileLoadCallback.
                if (bookPageView == null || layoutConfig.initialized) {
                    pageCallback.accept(null);
                    return;
                }
                // marginPx and paddingPx serve as the requested image width and height.
                int width = layoutConfig.marginPx;
                int height = layoutConfig.paddingPx;
                TileLoadCallback tileLoadCallback = new TileLoadCallback(layoutConfig, pageNumber, pageCallback);
                // With 10 pages, position 9 gives page 10 and passes, while position 10 gives page
                // 11 and is answered with null; zero or negative sizes fail too.
                if (pageNumber <= 0 || pageNumber > bookPageView.getTotalPageCount() || width <= 0 || height <= 0) {
                    tileLoadCallback.accept(null);
                    return;
                }
                PagedSurfaceView surface = bookPageView.pagedSurfaceView;
                // The surface path takes precedence, and the pager path runs only when no surface
                // exists.
                if (surface != null) {
                    surface.requestPageImage(position, width, height, tileLoadCallback::accept);
                    return;
                }
                PagerView pagerView = bookPageView.pagerView;
                if (pagerView == null) {
                    tileLoadCallback.accept(null);
                    return;
                }
                TileLoadCallback forwardingConsumer = tileLoadCallback;
                SheetLayout pageModel = pagerView.pager;
                // Blank sheets have nothing to render, so they resolve to null at once.
                if (pageModel == null || pageModel.isBlankSheet(position)) {
                    forwardingConsumer.accept(null);
                    return;
                }
                SizeSpec sizeSpec = pageModel.getSheetItem(position);
                String key = sizeSpec != null ? sizeSpec.source.getKey() : null;
                if (key == null) {
                    forwardingConsumer.accept(null);
                    return;
                }
                WorkerPool workerPool = pagerView.loadExecutor;
                BitmapRenderTask renderTask = new BitmapRenderTask(pagerView.mainHandler, forwardingConsumer,
                        pageModel.source.getRenderer(), key, width, height);
                // The render task is only queued here; its result reaches the callback later
                // through BitmapRenderTask.
                workerPool.queue.add(renderTask);
                return;
            }
            case 2: {
                LoadRequest readerTask = (LoadRequest) this.target;
                String pageKey = (String) this.argument;
                Size size = (Size) this.extra;
                ReaderSession session = readerTask.session;
                // A cancelled request is dropped without applying the size or triggering any
                // layout.
                if (!readerTask.cancelled) {
                    session.setPage(readerTask, size);
                    SheetLayout pageModel = (SheetLayout) session.container.target;
                    // The key starts with the page index, followed by "_".
                    int pageIndex = Integer.parseInt(pageKey.substring(0, pageKey.indexOf("_")));
                    PagerView pagerView = pageModel.view;
                    // The layout pass is told whether the pager is animating or scrolling.
                    boolean animate = pagerView.isAnimating() || pagerView.scrolling;
                    // Only the first layout holding the page is laid out again. The redraw
                    // follows even when no layout matched.
                    search:
                    for (PageLayout pageLayout : pageModel.tiles) {
                        for (SlotController slot : pageLayout.items) {
                            if (slot.matchesId(pageIndex)) {
                                pageModel.loadTile(pageLayout, animate);
                                pageLayout.loadVisiblePages();
                                break search;
                            }
                        }
                    }
                    pagerView.redrawIfIdle();
                    return;
                }
                return;
            }
            case 8: {
                RenderWorker renderWorker = (RenderWorker) this.target;
                PageLoadTask pageLoadTask = (PageLoadTask) this.argument;
                String[] values = (String[]) this.extra;

                PageLoader pageLoader = (PageLoader) renderWorker.target;
                // The task leaves the pending queue before the cancel check, so even a cancelled
                // task is removed.
                pageLoader.queue.pending.remove(pageLoadTask);
                boolean cancelled = pageLoadTask.cancelled;
                LabeledValue[] requests = pageLoadTask.requests;
                if (!cancelled) {
                    // One entry is built per value; requests is read at the same index, so it
                    // needs at least as many elements as values.
                    ChangeEntry[] entries = new ChangeEntry[values.length];
                    for (int index = 0; index < values.length; index++) {
                        // A request whose label is still pending gets a null value, whatever
                        // string came back.
                        boolean pending = pageLoadTask.pending.contains(requests[index].label);
                        String value = pending ? null : values[index];
                        int status;
                        if (value != null) {
                            int commandIndex = pageLoadTask.index;
                            String requestValue = requests[index].value;
                            // Only command types 0 and 1 are handled; any other type throws for
                            // the first non-null value.
                            int commandType = CommandType.ordinal(commandIndex);
                            boolean matched;
                            if (commandType != 0) {
                                if (commandType != 1) {
                                    throw new IllegalArgumentException();
                                }
                                matched = SpanMatcher.hasSpanFormatMarker(requestValue);
                            } else {
                                int unusedMarker = SpanMatcher.MATCH_NONE;
                                // The marker must appear after the first character; a value
                                // starting with it does not match.
                                matched = requestValue.indexOf("#-dom-position-/") > 0;
                            }
                            // Status codes: 1 is a match, 2 a value without a match, 3 a null
                            // value with no pending label, 4 a pending label; a pending request
                            // always ends as 4.
                            status = matched ? 1 : 2;
                        } else {
                            status = pending ? 4 : 3;
                        }
                        entries[index] = new ChangeEntry(value, status);
                    }
                    // The listener is called only for tasks not cancelled, with entries in the
                    // same order as values.
                    pageLoadTask.listener.onResults(entries);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }
}
