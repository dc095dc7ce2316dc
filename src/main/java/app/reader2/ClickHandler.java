/*
 * Handles taps on the two search navigation buttons of the reader. When a query is stored, the tap
 * moves to the neighbouring match through the paged engine and registers a SearchAction so the
 * outcome reaches the activity's search callback. When no query is stored, the tap starts a new
 * search with the text typed in the field. The keyboard is hidden afterwards on every path.
 */
package app.reader2;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.SearchAction;
import app.reader.page.SearchEvent;

public final class ClickHandler implements View.OnClickListener {

    public final BaseViewerActivity reader;
    public final EditText textField;
    /**
     * Picks which of the two buttons this handler serves: 0 for one, any other value for the
     * other.
     */
    public final int kind;

    public ClickHandler(BaseViewerActivity activity, EditText container, int kind) {
        this.kind = kind;
        this.reader = activity;
        this.textField = container;
    }

    @Override
    public final void onClick(View p1) {

        // Kind 0 goes to the previous match in right-to-left books and the next one otherwise. The default kind
        // does the opposite, so the two kinds always make opposite calls.
        switch (kind) {

            case 0:
                SearchResultCallback callback = reader.searchCallback;
                String q = reader.searchQuery;
                // A stored searchQuery means the tap steps through matches. With none stored, the
                // field text is used to start a search instead.
                if(q != null) {

                    if (BaseViewerActivity.isRightToLeft(reader.bookContent)) {
                        BookPageView v = reader.pageView;
                        if (v.pagedSurfaceView != null) {
                            SearchAction act = new SearchAction(v, callback);
                            // The action is recorded in pendingSearches before the engine receives it.
                            v.pendingSearches.add(act);
                            // The action is attached as a frame listener before previousMatch is
                            // called, so it is already in place for the frame that the move
                            // produces.
                            v.pagedSurfaceView.addFrameListener(act);
                            v.pagedSurfaceView.previousMatch();
                        } else {
                            // Without the paged engine, the callback gets SearchEvent(3, 0) instead of a search.
                            callback.accept(new SearchEvent(3, 0));
                        }
                    } else {
                        BookPageView v = reader.pageView;
                        if (v.pagedSurfaceView != null) {
                            SearchAction act = new SearchAction(v, callback);
                            v.pendingSearches.add(act);
                            v.pagedSurfaceView.addFrameListener(act);
                            v.pagedSurfaceView.nextMatch();
                        } else {
                            callback.accept(new SearchEvent(3, 0));
                        }
                    }
                }
                else {

                    // A missing field gives null, which TextUtils.isEmpty treats the same as empty
                    // text, so no search is started.
                    String p = textField != null ? textField.getText().toString() : null;

                    if (!TextUtils.isEmpty(p)) {
                        reader.search(p);
                    }
                }

                // Runs even when no search or move happened, for example on an empty field.
                reader.hideKeyboard();
                break;

            default:

                // Same steps as kind 0, with nextMatch and previousMatch swapped in each direction
                // branch.
                callback = reader.searchCallback;
                q = reader.searchQuery;

                if(q != null) {

                    if (BaseViewerActivity.isRightToLeft(reader.bookContent)) {
                        BookPageView v = reader.pageView;
                        if (v.pagedSurfaceView != null) {
                            SearchAction act = new SearchAction(v, callback);
                            v.pendingSearches.add(act);
                            v.pagedSurfaceView.addFrameListener(act);
                            v.pagedSurfaceView.nextMatch();
                        } else {
                            callback.accept(new SearchEvent(3, 0));
                        }
                    } else {
                        BookPageView v = reader.pageView;
                        if (v.pagedSurfaceView != null) {
                            SearchAction act = new SearchAction(v, callback);
                            v.pendingSearches.add(act);
                            v.pagedSurfaceView.addFrameListener(act);
                            v.pagedSurfaceView.previousMatch();
                        } else {
                            callback.accept(new SearchEvent(3, 0));
                        }
                    }
                }
                else {

                    String p = textField != null ? textField.getText().toString() : null;

                    if (!TextUtils.isEmpty(p)) {
                        reader.search(p);
                    }
                }

                reader.hideKeyboard();
        }
    }
}
