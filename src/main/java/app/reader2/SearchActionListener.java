/*
 * Starts a search from the search field's editor action and then hides the keyboard. An empty
 * field starts nothing and leaves the keyboard shown.
 */
package app.reader2;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final BaseViewerActivity reader;
    public final EditText searchField;

    public SearchActionListener(BaseViewerActivity reader, EditText searchField) {
        this.reader = reader;
        this.searchField = searchField;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        String query = searchField.getText().toString();
        if (!TextUtils.isEmpty(query)) {
            reader.search(query);
            reader.hideKeyboard();
        }
        // Returns true even when no search ran, so the editor action always counts as handled.
        return true;
    }
}
