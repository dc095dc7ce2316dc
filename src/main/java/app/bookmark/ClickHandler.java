package app.bookmark;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.n_2;

import app.gallery.ImageAdapter;
import app.gallery.ImageViewHolder;
import app.preferences.ui.SettingsFragment;
import app.reader2.BaseViewerActivity;
import app.textfield.ClearTextDelegate;
import app.textfield.IconClickDelegate;
import app.textfield.PasswordToggleDelegate;

/**
 * One click listener class shared by several screens. kind picks the owner type that is cast and
 * what runs, so kind and owner must match or the cast throws.
 */
public final class ClickHandler implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Always kind 3, with the holder as owner.
     */
    public ClickHandler(ImageAdapter adapter, ImageViewHolder holder) {
        this.owner = holder;
        this.kind = 3;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                BookmarkHolder holder = (BookmarkHolder) owner;
                int pos = holder.getAdapterPosition();
                // Clicks on a detached or not yet laid out row are ignored instead of resolving a
                // stale position.
                if (pos != RecyclerView.NO_POSITION) {
                    ItemAdapter adapter = holder.adapter;
                    adapter.clickHandler.handleItemAction((BookmarkItem) adapter.getItem(pos));
                }
                break;
            }
            case 1: {
                MarkerHolder holder = (MarkerHolder) owner;
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    ItemAdapter adapter = holder.adapter;
                    adapter.clickHandler.handleItemAction((MarkerItem) adapter.getItem(pos));
                }
                break;
            }
            case 2: {
                ((SettingsFragment) owner).requireHost().hideFragment(true);
                break;
            }
            case 3: {
                ImageViewHolder holder = (ImageViewHolder) owner;
                holder.getAdapterPosition();
                break;
            }
            case 4:
                ((n_2) owner).U();
                throw null;
            case 5: {
                // The text is cleared through its Editable. The icon is refreshed whenever
                // editText exists, even if getText returned null.
                ClearTextDelegate dialog = (ClearTextDelegate) owner;
                EditText editText = dialog.editText;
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
                    // The cursor is read before the swap because changing the transformation
                    // method can reset the selection. It is restored afterwards.
                    int position = textView.getSelectionEnd();
                    textView = holder.passwordField;
                    // A password mask is removed. Any other method, including none, is replaced by
                    // the mask, so repeated clicks alternate.
                    if (textView != null && textView.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        holder.passwordField.setTransformationMethod(null);
                    } else {
                        holder.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // A negative selection end means there was no cursor, so nothing is restored.
                    if (position >= 0) {
                        holder.passwordField.setSelection(position);
                    }
                    holder.refreshToggleIcon();
                }
                break;
            }
            // Any kind from 8 upward clears the viewer activity's selection.
            default: {
                BaseViewerActivity activity = (BaseViewerActivity) owner;
                activity.clearSelection();
                break;
            }
        }
    }
}
