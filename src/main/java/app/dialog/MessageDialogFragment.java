package app.dialog;

import alert.AlertDialogHolder;

import common.AlertDialogBuilder;

import j.f_2;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.widget.EditText;

import androidx.fragment.app.A_2;
import androidx.fragment.app.S_2;
import androidx.fragment.app.q_2;

import java.util.Objects;

/**
 * Builds an alert dialog from the "DEFAULT_UI" and OPTIONS argument bundles. Results are reported
 * through the fragment manager under the caller's REQUEST_KEY.
 */
public class MessageDialogFragment extends q_2 {
    public static final String OPTIONS_KEY = "OPTIONS";
    public static final String REQUEST_KEY = "REQUEST_KEY";
    public static final String RESULT_EVENT_KEY = "EVENT";
    public static final String RESULT_KEY = "RESULT";

    @Override
    public final Dialog R() {
        A_2 activity = J();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        f_2 alertParams = (f_2) builder.params;
        Bundle uiBundle = K().getBundle("DEFAULT_UI");
        // Both bundles are required, and a missing one throws here.
        Objects.requireNonNull(uiBundle);
        BaseBundle options = K().getBundle(OPTIONS_KEY);
        Objects.requireNonNull(options);
        CharSequence title = uiBundle.getCharSequence("TITLE");
        if (title != null) {
            alertParams.title = title;
        }
        CharSequence message = uiBundle.getCharSequence("MESSAGE");
        if (message != null) {
            alertParams.message = message;
        }
        CharSequence positiveText = uiBundle.getCharSequence("POSITIVE_TEXT");
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        CharSequence negativeText = uiBundle.getCharSequence("NEGATIVE_TEXT");
        if (negativeText != null) {
            alertParams.negativeButtonText = negativeText;
            alertParams.negativeButtonListener = null;
        }
        CharSequence neutralText = uiBundle.getCharSequence("NEUTRAL_TEXT");
        if (neutralText != null) {
            alertParams.neutralButtonText = neutralText;
        }
        int iconResId = uiBundle.getInt("ICON_RES_ID");
        // An absent key reads as 0 from a Bundle, which is not -1, so the icon id is then set to
        // 0.
        if (iconResId != -1) {
            alertParams.iconId = iconResId;
        }
        CharSequence[] charSequenceArray = uiBundle.getCharSequenceArray("ITEM_TEXTS");
        DialogInputConfig dialogInputConfig = (DialogInputConfig) uiBundle.getSerializable("PROMPT");
        // Items take precedence. When ITEM_TEXTS is present, the PROMPT input is not shown.
        if (charSequenceArray != null) {
            alertParams.items = charSequenceArray;
            alertParams.itemsListener = null;
        } else if (dialogInputConfig != null) {
            EditText editText = (EditText) LayoutInflater.from(activity).inflate(2131492896, null, false);
            editText.setHint(dialogInputConfig.hint);
            editText.setText(dialogInputConfig.text);
            // Input type 1 is plain text, and the filter caps entry at 128 characters.
            editText.setInputType(1);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
            alertParams.view = editText;
        }
        AlertDialogHolder dialog = builder.create();
        // A missing CANCELABLE_ON_TOUCH_OUTSIDE option reads as false.
        dialog.setCanceledOnTouchOutside(options.getBoolean("CANCELABLE_ON_TOUCH_OUTSIDE"));
        // The button texts and items are passed on because the listener handles clicks after the
        // dialog is shown.
        dialog.setOnShowListener(new DialogShowListener(this, positiveText, dialog, negativeText, neutralText, charSequenceArray, dialogInputConfig));
        return dialog;
    }

    public final void sendResult(String event) {
        // The result bundle is sent empty. Only the event string carries information.
        Bundle result = new Bundle();
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_EVENT_KEY, event);
        bundle.putBundle(RESULT_KEY, result);
        S_2 fragmentManager = k();
        String requestKey = K().getString(REQUEST_KEY);
        // A missing REQUEST_KEY argument throws before anything is sent.
        Objects.requireNonNull(requestKey);
        fragmentManager.Z(requestKey, bundle);
    }
}
