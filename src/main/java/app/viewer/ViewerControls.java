/*
 * Wires the bottom menu's views to the viewer, and any of them may be missing from the layout:
 * every lookup is null-checked, and a missing view leaves its field null and gets no listener. The
 * slider's changes go through SliderChangeListener, and releasing it moves the viewer to the page
 * its value maps to. Six buttons share ActionClickListener, told apart by an action code, while
 * next and prev run the viewer's tap action for a direction.
 */
package app.viewer;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.animate_bookshelf.SimpleCpvActivity;
import com.google.android.material.slider.Slider;

import app.R;
import app.dialog.SignInDialogController;
import app.gallery.ActionClickListener;
import app.gallery.AppHelper;
import app.gallery.SliderChangeListener;
import app.preferences.ui.ResultConsumer;
import app.reader2.BaseViewerActivity;
import app.reader2.LayoutConfig;

/**
 * The bottom menu: page slider and label, thumbnail strip, page and auto-play buttons, and the
 * buttons that open the bookmarks, the table of contents, the jump back and the settings.
 */
public final class ViewerControls {
    public final BaseViewerActivity activity;
    /** The slider (owner), its two track colours (message, positiveText), this menu for its change listener (negativeText) and whether it runs right to left (cancelable). */
    public final SignInDialogController signInController;
    public final AppHelper appHelper;
    public final TextView messageView;
    public final View playButton;
    public final View stopButton;
    public final View tocButton;
    public final View nextButton;
    public final View jumpBackButton;
    public final View prevButton;
    public final View overlayView;
    public int pageCount;
    public final LayoutConfig layoutConfig;

    public ViewerControls(SimpleCpvActivity activity, View menu) {
        this.activity = activity;
        this.messageView = menu.findViewById(R.id.page_label);
        this.overlayView = menu.findViewById(R.id.menu_overlay);

        // Without a slider in the layout, signInController stays null, so any code that reads it
        // must check for null.
        Slider slider = menu.findViewById(R.id.page_slider);
        if (slider != null) {
            SignInDialogController controller = new SignInDialogController(0);
            controller.owner = slider;
            ColorStateList active = slider.getTrackActiveTintList();
            ColorStateList inactive = slider.getTrackInactiveTintList();
            // The tints are read once, before any listener is added, so the controller keeps the
            // slider's starting colours.
            controller.message = active;
            controller.positiveText = inactive;
            // The ResultConsumer gets this menu, so slider changes can reach it through the
            // controller.
            controller.negativeText = new ResultConsumer(this);
            slider.addOnChangeListener(new SliderChangeListener(controller));
            slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(Slider s) {
                }

                @Override
                public void onStopTrackingTouch(Slider s) {
                    // The viewer moves only when the drag ends, not on each change; toSliderIndex
                    // turns the slider's float value into the page index passed to goToPage.
                    BaseViewerActivity.goToPage(activity, controller.toSliderIndex(s.getValue()));
                }
            });
            this.signInController = controller;
        } else {
            this.signInController = null;
        }

        RecyclerView strip = menu.findViewById(R.id.thumbnail_preview);
        if (strip != null) {
            // LayoutConfig and AppHelper are made only when the strip exists; without it both
            // fields stay null.
            this.layoutConfig = new LayoutConfig(activity, activity);
            strip.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            this.appHelper = new AppHelper(strip, this.layoutConfig);
        } else {
            this.layoutConfig = null;
            this.appHelper = null;
        }

        // Action codes 0 to 5 tell the shared ActionClickListener which button was pressed;
        // bookmarks and settings keep no field because nothing here uses those views again.
        this.playButton = bind(menu, R.id.button_play, 0);
        this.stopButton = bind(menu, R.id.button_stop, 1);
        bind(menu, R.id.button_bookmarks, 2);
        this.tocButton = bind(menu, R.id.button_toc, 3);
        this.jumpBackButton = bind(menu, R.id.button_jump_back, 4);
        bind(menu, R.id.button_settings, 5);
        this.nextButton = menu.findViewById(R.id.button_next);
        this.prevButton = menu.findViewById(R.id.button_prev);
        if (nextButton != null) {
            // The boolean picks which of the viewer's two tap directions runs: false for next,
            // true for prev.
            nextButton.setOnClickListener(v -> activity.performAction(activity.getTapDirection(false)));
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(v -> activity.performAction(activity.getTapDirection(true)));
        }
    }

    /**
     * Returns the found view, or null if the layout lacks it, so the caller can store the result
     * either way.
     */
    private View bind(View menu, int id, int action) {
        View button = menu.findViewById(id);
        if (button != null) {
            button.setOnClickListener(new ActionClickListener(this, action));
        }
        return button;
    }

    /** Shows the loading cover over the menu while the book is being laid out. */
    public void setOverlayVisible(boolean visible) {
        // A menu without an overlay ignores the call.
        if (overlayView != null) {
            overlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
