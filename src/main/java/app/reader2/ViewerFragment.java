package app.reader2;

import android.content.Context;

import epub.ContentProvider;

/**
 * Base fragment that keeps the viewer activity from onAttach and the latest book settings.
 */
public class ViewerFragment extends androidx.fragment.app.Fragment implements ContentListener {

    public BaseViewerActivity viewer;
    public ContentSettings book;

    public final BaseViewerActivity getViewer() {
        BaseViewerActivity viewer = this.viewer;
        if (viewer == null) {
            // Throws IllegalStateException until onAttach has attached the fragment to a viewer.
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
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a BaseViewerActivity, or the cast throws.
        viewer = (BaseViewerActivity) context;
    }
}
