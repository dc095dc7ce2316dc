package app.reader2;

import app.reader.page.ReaderException;
import app.reader.page.ViewerErrorListener;

/**
 * Hands the page view's errors to the viewer, which shows or logs them.
 */
public final class ViewerErrorReporter implements ViewerErrorListener {
    public final BaseViewerActivity viewer;

    public ViewerErrorReporter(BaseViewerActivity viewer) {
        this.viewer = viewer;
    }

    public void onError(ReaderException error) {
        viewer.showError(error);
    }
}
