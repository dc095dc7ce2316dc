/*
 * Bookmark row over a BookmarkData. Its title is the record's id, which serves as the row's
 * identity, and its uri is parsed from the stored string on every call.
 */
package app.bookmark;

import android.net.Uri;

import app.model.BookmarkData;
import app.model.ItemData;

public final class BookmarkItem extends ListItem {

    public BookmarkItem(ItemData data) {
        super(data);
    }

    @Override
    public Uri getUri() {
        return Uri.parse(((BookmarkData) data).uri);
    }

    @Override
    public String getTitle() {
        return ((BookmarkData) data).id;
    }
}
