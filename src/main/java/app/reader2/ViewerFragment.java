package app.reader2;

import android.content.Context;

import epub.ContentProvider;

/**
 * Base fragment that keeps the viewer activity from v(context) and the latest book settings.
 */
public class ViewerFragment extends androidx.fragment.app.v_2 implements ContentListener {

    public BaseViewerActivity viewer;
    public ContentSettings book;

    public final BaseViewerActivity getViewer() {
        BaseViewerActivity viewer = this.viewer;
        if (viewer == null) {
            // Throws IllegalStateException until v has attached the fragment to a viewer.
            throw new IllegalStateException();
        }
        return viewer;
    }

    @Override
    public void onContentLoaded(ContentSettings bookInfo, ContentProvider contentProvider) {

        book = bookInfo;
    }

    @Override
    public void onContentCleared() {
        // No implementation
    }

    @Override
    public final void v(Context context) {
        super.v(context);
        // The context must be a BaseViewerActivity, or the cast throws.
        viewer = (BaseViewerActivity) context;
    }
}
