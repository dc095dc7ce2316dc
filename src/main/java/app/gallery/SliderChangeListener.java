package app.gallery;

import android.widget.TextView;

import app.anim.ViewAnimator;
import app.dialog.SignInDialogController;
import app.preferences.ui.ResultConsumer;
import app.viewer.SliderPresenter;

import com.google.android.material.slider.Slider;

/**
 * Listener สำหรับ Slider change
 */
public final class SliderChangeListener {

    public final SignInDialogController owner;

    public SliderChangeListener(SignInDialogController owner) {
        this.owner = owner;
    }

    public void onValueChange(ViewAnimator slider, float value, boolean fromUser) {

        SignInDialogController controller = owner;

        ResultConsumer consumer = (ResultConsumer) controller.negativeText;
        // Without a consumer there is no presenter to update, so the change is dropped.
        if (consumer == null) return;

        int mappedValue = controller.toSliderIndex(value);

        SliderPresenter presenter = (SliderPresenter) consumer.owner;

        // Only user changes update the label and scroll the strip; programmatic changes stop here.
        if (fromUser) {

            String text = presenter.context.getString(2131886190,
                    Integer.valueOf(mappedValue), Integer.valueOf(presenter.pageCount));

            TextView label = presenter.label;
            if (label != null) {
                label.setText(text);
            }

            ThumbnailStrip strip = presenter.strip;
            if (strip != null) {

                SignInDialogController sliderController = presenter.controller;
                if (sliderController != null) {
                    // The -1 turns the slider index into the strip position.
                    strip.scrollToPosition(
                            sliderController.toSliderIndex(((Slider) sliderController.slider).getValue()) - 1);
                    return;
                }

                // Without a controller, the strip falls back to the adapter's selected item.
                strip.scrollToPosition(((ImageAdapter) strip.adapter).selectedPosition);
            }
        }
    }
}
