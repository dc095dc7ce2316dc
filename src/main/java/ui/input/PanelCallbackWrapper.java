/*
 * Wraps an object and a dispatching flag used as a guard by two static steps on a wrapped
 * BookPageViewExt. notifyOnce sets the flag and puts the viewer into a busy state: the overlay is
 * shown if a book is open, the slider is disabled and the placeholder label is shown.
 * flushPendingRunnables acts only while the flag is set. It clears the flag, optionally restores
 * the UI and reloads, and then runs the queued runnables. Repeated calls of either step without
 * the other do nothing.
 */
package ui.input;

import app.R;
import app.dialog.SignInDialogController;
import app.reader.page.TapListener;
import app.reader2.BaseViewerActivity;
import app.reader2.ReaderListener;
import app.viewer.ViewerControls;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;
import java.util.Set;

import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

public final class PanelCallbackWrapper {

  final public Object wrapped;
  public boolean dispatching;

  public PanelCallbackWrapper(Object target) {
    this.wrapped = target;
    this.dispatching = false;
  }

  /**
   * The flag is not assigned, so it starts false.
   */
  public PanelCallbackWrapper(Object target, boolean flag) {
    this.wrapped = target;
  }

  public PanelCallbackWrapper(BottomSheetBehavior behavior, boolean dispatching) {
    this.wrapped = behavior;
    this.dispatching = dispatching;
  }

  public static void flushPendingRunnables(PanelCallbackWrapper parent, boolean isInternalPendingRunnable) {
    BookPageViewExt pageView = (BookPageViewExt)parent.wrapped;
    if(parent.dispatching) {
      // The flag is cleared before any callbacks, so a nested flush does nothing and a nested
      // notifyOnce can start a new cycle.
      parent.dispatching = false;
      TapListener listener = pageView.analysisListener;
      Set<Runnable> pendingRunnables = pageView.pendingRunnables;

      if(listener != null) {
        BaseViewerActivity viewer = ((ReaderListener)listener).reader;
        // Only this case undoes notifyOnce's UI changes and reloads the book; otherwise only the
        // queued runnables run.
        if(isInternalPendingRunnable) {
          ViewerControls viewerControls = viewer.viewerControls;
          if(viewerControls != null) {
            viewerControls.setOverlayVisible(false);
            SignInDialogController signInDialog = viewer.viewerControls.signInController;
            if(signInDialog != null) {
              ((Slider) signInDialog.owner).setEnabled(true);
            }
          }

          viewer.reloadBook();
          viewer.updateSlider();
        }
      }

      if(!pendingRunnables.isEmpty()) {
        // A snapshot is run so runnables may queue new ones without disturbing the loop; those new
        // ones wait for the next flush.
        ArrayList<Runnable> runnables = new ArrayList<>(pendingRunnables);
        pendingRunnables.clear();

        int length = runnables.size();
        for(int index = 0; index < length; index++) {
          runnables.get(index).run();
        }
      }
    }
  }

  public static void notifyOnce(PanelCallbackWrapper parent) {
    if(!parent.dispatching) {
      parent.dispatching = true;
      TapListener listener = ((BookPageViewExt)parent.wrapped).analysisListener;
      if(listener != null) {
        BaseViewerActivity viewer = ((ReaderListener)listener).reader;

        ViewerControls viewerControls = viewer.viewerControls;
        if(viewerControls != null) {
          viewerControls.setOverlayVisible(viewer.hasOpenBook());
          SignInDialogController signInDialog = viewer.viewerControls.signInController;
          if(signInDialog != null) {
            ((Slider) signInDialog.owner).setEnabled(false);
          }

          // The controls are read again from the viewer instead of reusing the earlier local.
          ViewerControls viewerControls2 = viewer.viewerControls;
          String title = viewer.getString(R.string.page_label_placeholder);
          if(viewerControls2.messageView != null) {
            viewerControls2.messageView.setText(title);
          }
        }
      }
    }
  }

  public boolean isDispatching() {
    return this.dispatching;
  }
}
