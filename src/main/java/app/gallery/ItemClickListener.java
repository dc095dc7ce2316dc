/*
 * Click listener whose kind selects one of two behaviours. Kind 0 opens the clicked Resource of a
 * ThumbnailAdapter in the viewer; any other kind passes the clicked AsyncListAdapter item to its
 * ActionHandler. Both paths read the holder's current position and do nothing when it is -1,
 * RecyclerView's NO_POSITION.
 */
package app.gallery;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.ActionHandler;
import app.callbacks.DeferredCall;
import app.panel.PanelFragment;
import app.reader2.BaseViewerActivity;
import app.thumbnail.ThumbnailAdapter;
import app.thumbnail.ThumbnailHolder;
import app.viewer.ViewerController;

import epub.Resource;

import java.util.Objects;

public final class ItemClickListener implements View.OnClickListener {

    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    /**
     * Kind 0 expects a ThumbnailAdapter with a ThumbnailHolder, and any other value expects an
     * AsyncListAdapter. A mismatch fails with ClassCastException at the cast.
     */
    public final int kind;

    public ItemClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {

        switch (kind) {

            case 0: {
                ThumbnailAdapter a = (ThumbnailAdapter) adapter;
                ThumbnailHolder h = (ThumbnailHolder) holder;

                int pos = h.getPosition();

                if (pos != -1) {

                    PanelFragment target = a.consumer;

                    if (target != null) {

                        // An out-of-range position is caught and leaves item null; the click is
                        // then ignored.
                        Object item = null;
                        try {
                            item = a.items.get(pos);
                        } catch (IndexOutOfBoundsException e) {
                            // ตำแหน่งไม่อยู่ในรายการแล้ว
                        }
                        if (item == null) {
                            return;
                        }

                        Resource resource = (Resource) item;
                        BaseViewerActivity activity = target.getViewer();

                        // The progress view is made visible before navigation starts.
                        // requireNonNull throws NullPointerException when the resource has no URI.
                        target.progressView.setVisibility(View.VISIBLE);

                        Uri uri = resource.getUri();
                        Objects.requireNonNull(uri);

                        ViewerController ref = activity.activityRef;
                        // prepare runs on the controller before navigateTo. The navigation
                        // callback is a DeferredCall on the controller that wraps a second
                        // DeferredCall bound to the fragment and activity.
                        DeferredCall action = new DeferredCall(target, activity, 3);
                        ref.prepare();
                        ref.activity.pageView.navigateTo(uri, new DeferredCall(ref, 17, action));
                    }
                }

                return;
            }

            default: {
                AsyncListAdapter a = (AsyncListAdapter) adapter;
                RecyclerView.ViewHolder h = holder;

                int pos = h.getPosition();

                if (pos != -1) {

                    ActionHandler listener = a.listener;

                    if (listener != null) {
                        // The item at the checked position reaches the listener only when one is
                        // set; otherwise the click does nothing.
                        listener.handleItemAction(a.getItem(pos));
                    }
                }

                return;
            }
        }
    }
}
