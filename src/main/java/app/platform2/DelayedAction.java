package app.platform2;

import app.bridge.PluginHandler;
import app.reader.page.ResultCallback;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;

/**
 * The reading-position save that PluginHandler.runAfterDelay posts (kind 7): it asks the page
 * view for the current position and stores it as the book's auto bookmark.
 */
public final class DelayedAction implements Runnable, ResultCallback {
    public final PluginHandler handler;
    public final int kind;
    public final ContentSettings settings;

    public DelayedAction(PluginHandler handler, int kind, ContentSettings settings) {
        this.handler = handler;
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public void run() {
        BaseViewerActivity activity = (BaseViewerActivity) this.handler.secondary;
        activity.pageView.requestCurrentPosition(this);
    }

    @Override
    public void accept(Object result) {
        BaseViewerActivity activity = (BaseViewerActivity) this.handler.secondary;
        // A position that arrives after another book was opened is dropped.
        if (result == null || !this.settings.equals(activity.viewerParams)) {
            return;
        }
        this.handler.saveBookmarkUri(this.settings.contentKey, result.toString());
    }
}
