/*
 * Forwards a checkbox change to the ActionHandler held as the row adapter's checkHandler, passing
 * the item at the holder's current position. The new checked state itself is not passed on.
 */
package app.bookmark;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Checkbox listener chosen by kind: 0 is a bookmark row, 1 a marker row.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Object owner;
    public final int kind;

    public CheckedChangeListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kinds other than 0 and 1 do nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0: {
                BookmarkHolder holder = (BookmarkHolder) owner;
                // getAdapterPosition returns NO_POSITION while the holder is not tied to an
                // adapter position. Such events are dropped, so no item lookup runs with an
                // invalid index.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ItemAdapter adapter = holder.adapter;
                    ((ActionHandler) adapter.checkHandler).handleItemAction((BookmarkItem) adapter.getItem(pos));
                }
                break;
            }
            case 1: {
                MarkerHolder holder = (MarkerHolder) owner;
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ItemAdapter adapter = holder.adapter;
                    ((ActionHandler) adapter.checkHandler).handleItemAction((MarkerItem) adapter.getItem(pos));
                }
                break;
            }
        }
    }
}
