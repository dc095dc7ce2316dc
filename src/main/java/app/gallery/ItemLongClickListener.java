/*
 * Long-click listener for thumbnail items that stores only the holder, not the adapter argument.
 * It queries the holder's position and returns false, so the event is not consumed.
 */
package app.gallery;

import android.view.View;

import app.thumbnail.ThumbnailAdapter;
import app.thumbnail.ThumbnailHolder;

/**
 * Listener สำหรับการ Long Click บนรายการ
 */
public final class ItemLongClickListener implements View.OnLongClickListener {

    public final ThumbnailHolder holder;

    public ItemLongClickListener(ThumbnailAdapter adapter, ThumbnailHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {

        holder.getPosition();

        return false;
    }
}
