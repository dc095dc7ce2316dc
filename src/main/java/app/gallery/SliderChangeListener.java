/*
 * Updates the page label and centres the thumbnail strip of the ViewerControls reached through the
 * controller's negativeText ResultConsumer. Only user-initiated changes touch the UI; other
 * changes just compute the mapped index.
 */
package app.gallery;

import android.widget.TextView;

import app.R;
import app.dialog.SignInDialogController;
import app.preferences.ui.ResultConsumer;
import app.viewer.ViewerControls;

import com.google.android.material.slider.Slider;

/**
 * Listener สำหรับ Slider change
 */
public final class SliderChangeListener implements Slider.OnChangeListener {

    public final SignInDialogController owner;

    public SliderChangeListener(SignInDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {

        SignInDialogController controller = owner;

        // negativeText is cast to ResultConsumer, and a null value ends the handler.
        ResultConsumer consumer = (ResultConsumer) controller.negativeText;
        if (consumer == null) return;

        int mappedValue = controller.toSliderIndex(value);

        ViewerControls presenter = (ViewerControls) consumer.owner;

        if (fromUser) {

            String text = presenter.activity.getString(R.string.page_label_format,
                    Integer.valueOf(mappedValue), Integer.valueOf(presenter.pageCount));

            TextView label = presenter.messageView;
            if (label != null) {
                label.setText(text);
            }

            AppHelper strip = presenter.appHelper;
            if (strip != null) {

                // With a slider controller, the strip centres on that slider's value mapped to an
                // index minus one, so index 5 centres item 4. Without one, it centres the
                // ImageAdapter's selectedPosition.
                SignInDialogController sliderController = presenter.signInController;
                if (sliderController != null) {
                    strip.centerItem(
                            sliderController.toSliderIndex(((Slider) sliderController.owner).getValue()) - 1);
                    return;
                }

                strip.centerItem(((ImageAdapter) strip.fifth).selectedPosition);
            }
        }
    }
}
