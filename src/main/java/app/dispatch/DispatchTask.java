/*
 * A single Runnable that carries a kind code, a target and a payload, and whose run method
 * switches on the kind to do one action. The actions are: deliver a thumbnail bitmap, queue a load
 * request for a reader session, reconcile link-highlight overlay views with the current pages,
 * upload bitmaps as GL textures, run or defer a task depending on whether a surface exists, and
 * pass a value to a callback. The kind fixes the types expected of target and payload, and each
 * branch casts them without checking.
 */
package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import app.gallery.ImageViewHolder;
import app.gallery.ThumbnailRequest;
import app.gl.TextureUtils;
import app.overlay.OverlayEntry;
import app.overlay.OverlaySpec;
import app.pager.CallbackTask;
import app.pager.PageStatus;
import app.pager.PagerView;
import app.pager.ReceiverBinding;
import app.reader.page.LinkAreaHighlightViewProvider;
import app.state.StateHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import tiles.LoadRequest;
import tiles.ReaderSession;
import tiles.Size;

public final class DispatchTask implements Runnable {
    /**
     * Fields are public and final, so a task cannot change after construction; the cast applied to
     * target and payload depends on this value.
     */
    public final int kind;
    public final Object target, payload;

    /**
     * The parameter order (target, kind, payload) differs from the field declaration order.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // -- Runnable -------------------------------------------------------

    @Override
    public final void run(){
        // Kinds other than 8, 9, 24, 25, 26 and 28 match no case, and run returns without effect.
        switch(kind){
            case  8: {
                ThumbnailRequest owner = (ThumbnailRequest) target;
                Bitmap bitmap = (Bitmap) payload;
                // A cancelled request leaves the view untouched, even if it still holds an older
                // image.
                if (!owner.cancelled) {
                    ImageViewHolder holder = owner.holder;
                    View rootView = holder.itemView;
                    ImageView imageView = holder.thumbnail;
                    // Skip if the view has since been bound to another request.
                    if (owner == (ThumbnailRequest) rootView.getTag()) {
                        // A null bitmap clears the image to transparent rather than leaving
                        // whatever the recycled holder showed before.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageResource(android.R.color.transparent);
                        }
                    }
                }
                return;
            }

            case  9: {
                ReaderSession owner = (ReaderSession) target;
                LoadRequest request = (LoadRequest) payload;
                // The state and paused flag are set before the request is added to the loader's
                // queue.
                owner.state = 2;
                owner.setPaused(true);
                ((LinkedBlockingQueue) owner.loader.second).add(request);
                return;
            }

            case 24: {
                StateHolder owner = (StateHolder) target;
                List pages = (List) payload;
                LinkAreaHighlightViewProvider adapter = owner.adapter;
                ConcurrentHashMap entries = owner.store;
                List removed = null;
                // First pass: each stored entry's key has the form "page:index"; for example "3:5"
                // means page index 3 and region index 5. Entries whose page is absent from pages
                // are removed, and the rest are repositioned if their size changed. Removing from
                // the ConcurrentHashMap while iterating its values is permitted by its weakly
                // consistent iterators.
                for (OverlayEntry entry : (Collection<OverlayEntry>) entries.values()) {
                    OverlaySpec spec = entry.spec;
                    String key = spec.key;
                    int pageIndex = Integer.parseInt(key.substring(0, key.indexOf(":")));
                    Iterator iterator = pages.iterator();
                    PageStatus page;
                    // Linear search for the PageStatus whose pageIndex matches; page ends as null
                    // when none matches.
                    do {
                        if (!iterator.hasNext()) {
                            page = null;
                            break;
                        }
                        page = (PageStatus) iterator.next();
                    } while (pageIndex != page.pageIndex);
                    View view = entry.view;
                    if (page != null) {
                        if (view == null) {
                            continue;
                        }
                        RectF region = (RectF) page.linkBoundingBoxes.get(Integer.parseInt(key.substring(key.indexOf(":") + 1)));
                        // A region whose width and height equal the spec's recorded width and
                        // height is left where it is.
                        if (region.width() == spec.width && region.height() == spec.height) {
                            continue;
                        }
                        StateHolder.positionView(view, region, page);
                    } else {
                        if (view != null) {
                            if (removed == null) {
                                removed = new ArrayList<>();
                            }
                            removed.add(view);
                        }
                        entries.remove(key);
                    }
                }
                // Orphaned views are removed from the holder in one batch.
                if (removed != null && !removed.isEmpty()) {
                    owner.removeViews((View[]) removed.toArray(new View[0]));
                }
                List added = null;
                // Second pass: for every region on every page, create a view when no entry exists
                // yet, or when the existing entry is not attached.
                for (PageStatus page : (List<PageStatus>) pages) {
                    List regions = page.linkBoundingBoxes;
                    for (int index = 0; index < regions.size(); index++) {
                        String key = page.pageIndex + ":" + index;
                        OverlayEntry entry = (OverlayEntry) entries.get(key);
                        RectF region = (RectF) regions.get(index);
                        if (entry == null || !entry.attached) {
                            Size size = page.size;
                            float pageWidth = size.width;
                            RectF visible = page.displayedArea;
                            // displayedArea holds percentages of the page; with a page width of
                            // 1000, left 10 and right 60 give a visible span from 100 to 600.
                            float left = visible.left * pageWidth / 100.0F;
                            float pageHeight = size.height;
                            float top = visible.top * pageHeight / 100.0F;
                            float right = visible.right * pageWidth / 100.0F;
                            float bottom = pageHeight * visible.bottom / 100.0F;
                            RectF visibleRect = new RectF(left, top, right, bottom);
                            // A partly visible region needs at least a tenth of its area on screen.
                            if (!visibleRect.contains(region)) {
                                // intersect replaces visibleRect with the overlap, so the width
                                // and height read below are those of the visible part only. For
                                // example, a 100x50 region (area 5000) needs an overlap area of at
                                // least 500.
                                if (!visibleRect.intersect(region)) {
                                    continue;
                                }
                                float regionWidth = region.width();
                                float regionArea = region.height() * regionWidth;
                                float visibleWidth = visibleRect.width();
                                if (!(regionArea * 0.1F <= visibleRect.height() * visibleWidth)) {
                                    continue;
                                }
                            }
                            if (entry == null) {
                                float regionWidth = region.width();
                                // The view size is the region size scaled and truncated; a ratio
                                // of 1.5 and a width of 33 give 49.
                                int viewWidth = (int) (page.getScaleRatio() * regionWidth);
                                float regionHeight = region.height();
                                int viewHeight = (int) (page.getScaleRatio() * regionHeight);
                                OverlaySpec newSpec = new OverlaySpec(key, viewWidth, viewHeight);
                                entry = new OverlayEntry(newSpec);
                            }
                            OverlaySpec spec = entry.spec;
                            // If createView returns null, the entry is neither stored nor
                            // attached, so a new region is tried again on the next run.
                            View view = adapter.createView(spec);
                            if (view != null) {
                                if (added == null) {
                                    added = new ArrayList<>();
                                }
                                entry.view = view;
                                entry.attached = true;
                                added.add(view);
                                owner.host.addView(view);
                                // The entry is stored under spec.key, which for a new entry is the
                                // same key built above.
                                entries.put(spec.key, entry);
                                StateHolder.positionView(view, region, page);
                            }
                        }
                    }
                }
                // The adapter is notified once, with every view added in this run.
                if (added != null && !added.isEmpty()) {
                    adapter.onViewsAdded((View[]) added.toArray(new View[0]));
                }
                return;
            }

            case 25: {
                PagerView owner = (PagerView) target;
                ReceiverBinding[] textures = (ReceiverBinding[]) payload;
                // Null bindings are skipped; each binding's host is an int array of texture ids
                // and its receiver is the bitmap.
                for (ReceiverBinding texture : textures) {
                    if (texture != null) {
                        int[] ids = (int[]) texture.host;
                        // Upload happens only when no texture name is set yet, since 0 is the GL
                        // value for no texture.
                        if (ids[0] == 0) {
                            TextureUtils.uploadBitmap(ids, 0, (Bitmap) texture.receiver);
                        }
                    }
                }
                // A render is requested even when nothing was uploaded.
                owner.requestRender();
                return;
            }

            case 26: {
                PagerView owner = (PagerView) target;
                Runnable task = (Runnable) payload;
                // Without a surface, the task is queued on `pendingActions` instead of run.
                if (owner.renderer.hasSurface) {
                    task.run();
                } else {
                    owner.pendingActions.offer(task);
                }
                return;
            }

            case 28: {
                CallbackTask owner = (CallbackTask) target;
                Object value = payload;
                // Values that arrive after cancellation are dropped.
                if (!owner.cancelled) {
                    owner.callback.accept(value);
                }
                return;
            }

        }
    }
}
