package app.bookmark;

import android.net.Uri;

import app.model.ItemData;
import app.model.MarkerData;

/**
 * Wraps MarkerData: the title is the annotation id, the URI the fragment of its ranges.
 */
public final class MarkerItem extends ListItem {

    public MarkerItem(ItemData data) {
        super(data);
    }

    @Override
    public Uri getUri() {
        return Uri.parse("#" + ((MarkerData) data).annotation.ranges);
    }

    @Override
    public String getTitle() {
        return ((MarkerData) data).annotation.id;
    }
}
