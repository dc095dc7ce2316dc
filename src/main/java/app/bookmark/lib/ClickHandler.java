/*
 * Handles one click, with kind choosing the branch and the type that owner is cast to, so the two
 * must be set together. One branch empties a text field and refreshes its clear icon. One forwards
 * the click to an icon delegate. One switches a password field between masked and plain text and
 * puts the cursor back where it was.
 */
package app.bookmark.lib;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.datepicker.n_2;
import app.textfield.ClearTextDelegate;
import app.textfield.IconClickDelegate;
import app.textfield.PasswordToggleDelegate;

/**
 * The parts of app.bookmark.ClickHandler that copy Material datepicker and TextInputLayout end-icon internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class ClickHandler {
    public final void run() {
        switch (kind) {
            case 4:
                ((n_2) owner).U();
                throw null;
            case 5: {
                ClearTextDelegate dialog = (ClearTextDelegate) owner;
                EditText editText = dialog.editText;
                // The Editable is cleared in place, so the field stays the same EditText; with no
                // field, nothing is cleared and no icon is refreshed.
                if (editText != null) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    dialog.refreshClearIcon();
                }
                break;
            }
            case 6: {
                ((IconClickDelegate) owner).onIconClicked();
                break;
            }
            case 7: {
                PasswordToggleDelegate holder = (PasswordToggleDelegate) owner;
                TextView textView = holder.passwordField;
                if (textView != null) {
                    // The cursor end is saved before the switch so it can be restored afterwards;
                    // a negative value, meaning no selection, is not restored.
                    int position = textView.getSelectionEnd();
                    textView = holder.passwordField;
                    // A PasswordTransformationMethod means the text is masked, so removing it
                    // shows plain text; any other method, or none, is replaced by masking.
                    if (textView != null && textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        holder.passwordField.setTransformationMethod(null);
                    } else {
                        holder.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (position >= 0) {
                        holder.passwordField.setSelection(position);
                    }
                    holder.refreshToggleIcon();
                }
                break;
            }
        }
    }
}
