package app.reader2;

import android.widget.Toast;

import app.R;
import app.reader.page.ResultCallback;
import app.reader.page.SearchEvent;

/**
 * Result of a text search: a hit moves the slider to its page, no hit or a failure is told in a
 * toast.
 */
public final class SearchResultCallback implements ResultCallback {
    public final BaseViewerActivity viewer;

    public SearchResultCallback(BaseViewerActivity viewer) {
        this.viewer = viewer;
    }

    @Override
    public void accept(Object result) {
        SearchEvent event = (SearchEvent) result;
        switch (event.type) {
            case 1:
                viewer.updateSlider();
                break;
            case 2:
                Toast.makeText(viewer, R.string.search_no_match, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(viewer, R.string.search_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
