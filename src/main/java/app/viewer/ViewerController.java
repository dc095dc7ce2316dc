package app.viewer;

import app.reader2.BaseViewerActivity;

/**
 * The viewer as the target of page moves: every move (slider, links, bookmarks, contents, page
 * buttons) goes through it, and CallbackAdapter kind 1 reports a finished move back to it.
 */
public final class ViewerController {
    public final BaseViewerActivity activity;

    public ViewerController(BaseViewerActivity activity) {
        this.activity = activity;
    }

    /** Called before each move; a move needs no preparation in this viewer. */
    public void prepare() {
    }
}
