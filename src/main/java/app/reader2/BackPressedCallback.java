package app.reader2;

import androidx.activity.OnBackPressedCallback;

/**
 * Back key and the toolbar's navigation icon: an open panel closes first, otherwise the viewer
 * finishes.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final BaseViewerActivity viewer;

    public BackPressedCallback(BaseViewerActivity viewer) {
        super(true);
        this.viewer = viewer;
    }

    @Override
    public void handleOnBackPressed() {
        handleBack();
    }

    public void handleBack() {
        if (viewer.currentFragment != null) {
            viewer.hideFragment(true);
        } else {
            viewer.finish();
        }
    }
}
