/*
 * Holds loosely typed settings that two methods read in different ways. toSliderIndex turns a
 * float into a clamped slider position, mirrored while cancelable is true. showDialog packs the
 * title, texts, prompt config and cancelable flag into nested argument bundles and shows a
 * MessageDialogFragment. Callers set the public fields before either call.
 */
package app.dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.slider.Slider;

/**
 * The Object fields change type with the method used: owner is a Slider or a title String, host a
 * DialogInputConfig. Set them up for the methods you call.
 */
public final class SignInDialogController {
    public Object owner;
    public Object message;
    public Object positiveText;
    public Object negativeText;
    public Object host;
    public boolean cancelable;

    /**
     * Starts cancelable as true, so toSliderIndex mirrors and the dialog can be dismissed.
     */
    public SignInDialogController() {
        this.cancelable = true;
    }

    /**
     * The int is ignored and cancelable keeps its default of false.
     */
    public SignInDialogController(int i) {
    }

    /**
     * Example with valueTo 10: value 3 gives 3 unmirrored; mirrored it becomes 7.999999, which
     * rounds to 8. Value 0.2 unmirrored rounds to 0 and is clamped up to 1.
     */
    public final int toSliderIndex(float value) {
        Slider slider = (Slider) this.owner;
        float valueTo = slider.getValueTo();
        int maxIndex = (int) valueTo;
        boolean reversed = this.cancelable;
        if (reversed) {
            // Mirror the value; the offset makes exact halves round down
            value = (maxIndex - value) + 0.999999f;
        }
        // Math.round on a float yields an int, and the result always lies between 1 and maxIndex.
        return Math.min(Math.max(Math.round(value), 1), maxIndex);
    }

    /**
     * owner, message, positiveText and negativeText must be Strings and host a DialogInputConfig,
     * or a cast here throws ClassCastException.
     */
    public final void showDialog(String requestKey, FragmentManager manager, Bundle bundle) {
        Bundle bundle2 = new Bundle();
        bundle2.putCharSequence("TITLE", (String) this.owner);
        bundle2.putCharSequence("MESSAGE", (String) this.message);
        bundle2.putCharSequence("POSITIVE_TEXT", (String) this.positiveText);
        bundle2.putCharSequence("NEGATIVE_TEXT", (String) this.negativeText);
        // No neutral button, no item list and icon id -1 are always sent.
        bundle2.putCharSequence("NEUTRAL_TEXT", null);
        bundle2.putCharSequenceArray("ITEM_TEXTS", null);
        bundle2.putInt("ICON_RES_ID", -1);
        bundle2.putSerializable("PROMPT", (DialogInputConfig) this.host);
        // One cancelable flag feeds both the OPTIONS bundle and setCancelable, so the two never
        // disagree.
        Bundle bundle3 = new Bundle();
        boolean isCancelable = this.cancelable;
        bundle3.putBoolean("CANCELABLE", isCancelable);
        bundle3.putBoolean("CANCELABLE_ON_TOUCH_OUTSIDE", true);
        // The outer bundle carries the request key and the caller's payload unchanged beside the
        // UI and option bundles.
        Bundle bundle4 = new Bundle();
        bundle4.putString("REQUEST_KEY", requestKey);
        bundle4.putBundle("PAYLOAD", bundle);
        bundle4.putBundle("DEFAULT_UI", bundle2);
        bundle4.putBundle("OPTIONS", bundle3);
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        messageDialogFragment.setCancelable(isCancelable);
        messageDialogFragment.setArguments(bundle4);
        messageDialogFragment.show(manager, MessagingUtils.classPrefixed(requestKey));
    }
}
