/*
 * Builds an AlertDialog from two argument bundles, "DEFAULT_UI" for title, message, buttons, icon,
 * list items or a text prompt, and OPTIONS_KEY for behaviour flags, then reports the user's choice
 * back as a fragment result. Both bundles, plus REQUEST_KEY when a result is sent, must be in the
 * arguments before the dialog is created. onCreateDialog hands the built dialog and its texts to
 * DialogShowListener, and sendResult packs the event, any prompt text and the caller's PAYLOAD
 * into one bundle set on the parent FragmentManager under the request key.
 */
package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.R;

import java.util.Objects;

public class MessageDialogFragment extends DialogFragment {
    /**
     * Callers put OPTIONS_KEY and REQUEST_KEY into the arguments, and read RESULT_EVENT_KEY and
     * RESULT_KEY from the delivered result bundle.
     */
    public static final String OPTIONS_KEY = "OPTIONS";
    public static final String REQUEST_KEY = "REQUEST_KEY";
    public static final String RESULT_EVENT_KEY = "EVENT";
    public static final String RESULT_KEY = "RESULT";

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = requireActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A missing bundle fails here with a NullPointerException instead of yielding a
        // half-configured dialog.
        Bundle uiBundle = requireArguments().getBundle("DEFAULT_UI");
        Objects.requireNonNull(uiBundle);
        BaseBundle options = requireArguments().getBundle(OPTIONS_KEY);
        Objects.requireNonNull(options);
        CharSequence title = uiBundle.getCharSequence("TITLE");
        if (title != null) {
            builder.setTitle(title);
        }
        CharSequence message = uiBundle.getCharSequence("MESSAGE");
        if (message != null) {
            builder.setMessage(message);
        }
        CharSequence positiveText = uiBundle.getCharSequence("POSITIVE_TEXT");
        if (positiveText != null) {
            // Each button gets a null click listener and is added only when its text is present,
            // so an absent text leaves that button out entirely.
            builder.setPositiveButton(positiveText, null);
        }
        CharSequence negativeText = uiBundle.getCharSequence("NEGATIVE_TEXT");
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        CharSequence neutralText = uiBundle.getCharSequence("NEUTRAL_TEXT");
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, null);
        }
        int iconResId = uiBundle.getInt("ICON_RES_ID");
        // -1 is the value that means no icon is set.
        if (iconResId != -1) {
            builder.setIcon(iconResId);
        }
        CharSequence[] charSequenceArray = uiBundle.getCharSequenceArray("ITEM_TEXTS");
        DialogInputConfig dialogInputConfig = (DialogInputConfig) uiBundle.getSerializable("PROMPT");
        // List items take precedence over a prompt; clearing the config keeps the show listener
        // from treating a list dialog as a prompt.
        if (charSequenceArray != null) {
            builder.setItems(charSequenceArray, null);
            dialogInputConfig = null;
        } else if (dialogInputConfig != null) {
            EditText editText = (EditText) LayoutInflater.from(activity).inflate(R.layout.message_dialog_prompt, null, false);
            editText.setHint(dialogInputConfig.inputHint);
            editText.setText(dialogInputConfig.inputText);
            // Plain text, and the filter caps entry at 128 characters.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
            builder.setView(editText);
        }
        AlertDialog dialog = builder.create();
        // An absent flag reads as false, so outside taps do not cancel unless the option is set.
        dialog.setCanceledOnTouchOutside(options.getBoolean("CANCELABLE_ON_TOUCH_OUTSIDE"));
        // The listener receives the texts, items and prompt config so it can attach its own
        // handlers once the dialog is on screen.
        dialog.setOnShowListener(new DialogShowListener(this, positiveText, dialog, negativeText, neutralText, charSequenceArray, dialogInputConfig));
        return dialog;
    }

    /**
     * Sends the event with the request's PAYLOAD and, for a prompt, the typed TEXT in RESULT, then
     * closes the dialog (the button listeners set on show replace the dismissing ones).
     */
    public final void sendResult(String event) {
        Bundle result = new Bundle();
        Dialog dialog = getDialog();
        // With no dialog, or no view under proxy_list, RESULT stays an empty bundle with no TEXT
        // entry.
        EditText editText = dialog != null ? (EditText) dialog.findViewById(R.id.proxy_list) : null;
        if (editText != null) {
            result.putString("TEXT", editText.getText().toString());
        }
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_EVENT_KEY, event);
        bundle.putBundle(RESULT_KEY, result);
        // The caller's PAYLOAD is returned unchanged so the receiver can match the result to its
        // request; if none was supplied the entry is null.
        bundle.putBundle("PAYLOAD", requireArguments().getBundle("PAYLOAD"));
        FragmentManager fragmentManager = getParentFragmentManager();
        String requestKey = requireArguments().getString(REQUEST_KEY);
        Objects.requireNonNull(requestKey);
        fragmentManager.setFragmentResult(requestKey, bundle);
        // The state-loss variant keeps dismissal from throwing when this runs after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }
}
