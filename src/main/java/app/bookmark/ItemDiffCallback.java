/*
 * Tells the list adapters when two items are the same row and when that row must be rebound. kind
 * matches the item type: 0 for bookmarks, 1 for markers, and anything else for plain objects.
 * Identity is the item's title. Contents cover selection, count and the fields the row views show.
 */
package app.bookmark;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

import app.model.BookmarkData;
import app.model.ItemData;
import app.model.MarkerData;

public final class ItemDiffCallback extends DiffUtil.ItemCallback<Object> {
    public final int kind;

    /** @param type type of the list items */
    public ItemDiffCallback(int type) {
        kind = type;
    }

    /**
     * Two bookmark or marker items count as one row when their titles are equal, even if every
     * other field differs.
     */
    @Override
    public boolean areItemsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        switch (kind) {
            case 0: {
                BookmarkItem oldItem2 = (BookmarkItem) oldItem;
                BookmarkItem newItem2 = (BookmarkItem) newItem;
                return oldItem2.getTitle().equals(newItem2.getTitle());
            }
            case 1: {
                MarkerItem oldItem2 = (MarkerItem) oldItem;
                MarkerItem newItem2 = (MarkerItem) newItem;
                return oldItem2.getTitle().equals(newItem2.getTitle());
            }
            // SectionAdapter uses kind 2 with ListType values. Enum constants are single
            // instances, so == tells them apart exactly.
            default:
                return oldItem == newItem;
        }
    }

    /**
     * false here makes the adapter rebind the row. Memo and date go through Objects.equals, so two
     * nulls count as equal.
     */
    @Override
    public boolean areContentsTheSame(@NonNull Object oldItem, @NonNull Object newItem) {
        switch (kind) {
            case 0: {
                ListItem oldItem2 = (BookmarkItem) oldItem;
                ListItem newItem2 = (BookmarkItem) newItem;
                ItemData oldData = (BookmarkData) oldItem2.data;
                ItemData newData = (BookmarkData) newItem2.data;
                return oldItem2.selected == newItem2.selected
                    && oldItem2.count == newItem2.count
                    && Objects.equals(oldData.memo, newData.memo)
                    && Objects.equals(oldData.creationDate, newData.creationDate);
            }
            case 1: {
                ListItem oldItem2 = (MarkerItem) oldItem;
                ListItem newItem2 = (MarkerItem) newItem;
                MarkerData oldData = (MarkerData) oldItem2.data;
                MarkerData newData = (MarkerData) newItem2.data;
                // Markers add the annotation colour and the marked text to the same checks.
                return oldItem2.selected == newItem2.selected
                    && oldItem2.count == newItem2.count
                    && oldData.annotation.color == newData.annotation.color
                    && oldData.text.equals(newData.text)
                    && Objects.equals(oldData.memo, newData.memo)
                    && Objects.equals(oldData.creationDate, newData.creationDate);
            }
            // For enum items, equals is the same test as ==.
            default:
                return oldItem.equals(newItem);
        }
    }
}
