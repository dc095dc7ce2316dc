/*
 * Holds per-reader layout values: a ViewerLruCache sized from the activity's memory figure, plus
 * the thumbnail margin and padding read from dimension resources.
 */
package app.reader2;

import android.content.Context;
import android.content.res.Resources;

import app.R;
import app.reader.page.ViewerLruCache;

public final class LayoutConfig {

    public final BaseViewerActivity reader;
    public final ViewerLruCache cache;

    public boolean initialized;
    public final int marginPx, paddingPx;

    public LayoutConfig(BaseViewerActivity a, Context c) {
        this.reader = a;
        // The cache gets one eighth of MAX_MEMORY_KB. For example, 262144 gives 32768.
        this.cache = new ViewerLruCache(BaseViewerActivity.MAX_MEMORY_KB / 8, 3);
        this.initialized = false;
        Resources res = c.getResources();
        // getDimension returns pixels as a float, and the cast truncates, so 12.75 becomes 12.
        marginPx = (int) res.getDimension(R.dimen.thumbnail_margin);
        paddingPx = (int) res.getDimension(R.dimen.thumbnail_padding);
    }

}
