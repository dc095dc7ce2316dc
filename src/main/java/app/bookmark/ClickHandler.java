/*
 * One click listener class whose kind picks the action. Kinds 0 and 1 pass the tapped bookmark or
 * marker row to the adapter's clickHandler, 2 hides the settings fragment through the viewer, 3
 * sends the viewer to a thumbnail's page, and any other kind clears the viewer's selection. Each
 * row and thumbnail kind reads the holder's live adapter position and ignores clicks while it is
 * NO_POSITION.
 */
package app.bookmark;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ImageAdapter;
import app.gallery.ImageViewHolder;
import app.preferences.ui.SettingsFragment;
import app.reader2.BaseViewerActivity;
import app.reader2.LayoutConfig;

public final class ClickHandler implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The adapter argument is not stored. This constructor fixes kind 3 with the thumbnail holder
     * as owner.
     */
    public ClickHandler(ImageAdapter adapter, ImageViewHolder holder) {
        this.owner = holder;
        this.kind = 3;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                BookmarkHolder holder = (BookmarkHolder) owner;
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ItemAdapter adapter = holder.adapter;
                    adapter.clickHandler.handleItemAction((BookmarkItem) adapter.getItem(pos));
                }
                break;
            }
            case 1: {
                MarkerHolder holder = (MarkerHolder) owner;
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ItemAdapter adapter = holder.adapter;
                    adapter.clickHandler.handleItemAction((MarkerItem) adapter.getItem(pos));
                }
                break;
            }
            case 2: {
                ((SettingsFragment) owner).requireViewer().hideFragment(true);
                break;
            }
            case 3: {
                // A thumbnail of the strip jumps the viewer to its page.
                ImageViewHolder holder = (ImageViewHolder) owner;
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    LayoutConfig config = holder.adapter.loader.primary;
                    // Positions start at 0, so the first thumbnail asks for page 1 of the reader
                    // held by the loader's layout config.
                    BaseViewerActivity.goToPage(config.reader, pos + 1);
                }
                break;
            }
            default: {
                // For the default kind, owner must be a BaseViewerActivity.
                BaseViewerActivity activity = (BaseViewerActivity) owner;
                activity.clearSelection();
                break;
            }
        }
    }
}
