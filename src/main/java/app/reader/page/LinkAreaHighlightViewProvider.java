package app.reader.page;

/** Provider of link-area highlight views, kept by ViewerHelper. */
public interface LinkAreaHighlightViewProvider {
    /** The highlight view for one link area, or null for none. */
    android.view.View createView(app.overlay.OverlaySpec spec);

    /** The views just added over the pages. */
    void onViewsAdded(android.view.View[] views);
}
