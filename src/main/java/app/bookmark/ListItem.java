/*
 * Base row of both lists: the stored record plus the screen-only selection flag and count, with
 * uri and title supplied by each subclass. count stays -1 until set.
 */
package app.bookmark;

import android.net.Uri;

import app.model.ItemData;

public abstract class ListItem {
    public boolean selected = false;
    public int count = -1;
    public ItemData data;

    public ListItem(ItemData data) {
        this.data = data;
    }

    public abstract Uri getUri();
    public abstract String getTitle();
}
