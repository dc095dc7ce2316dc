package ui.input;

import Q2.k;

import android.view.KeyEvent;

import androidx.appcompat.widget.ActionMenuView;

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

import o.l;
import o.w_2;
import o.x_2;

import j.I_2;

import O.f_2;
import O.g_2;

/**
 * What wrapped and dispatching mean depends on the constructor used. Each method casts wrapped to
 * its own expected type, so calling a method meant for another target throws ClassCastException.
 */
public final class PanelCallbackWrapper implements k, x_2 {

  final public Object wrapped;
  public boolean dispatching;

  public PanelCallbackWrapper(Object target) {
    this.wrapped = target;
    this.dispatching = false;
  }

  /**
   * dispatching keeps its default of false here.
   */
  public PanelCallbackWrapper(Object target, boolean flag) {
    this.wrapped = target;
  }

  public PanelCallbackWrapper(f_2 heuristic, boolean defaultIsRtl) {
    this((Object) heuristic, false);
    this.dispatching = defaultIsRtl;
  }

  public PanelCallbackWrapper(StringBuilder builder) {
    this.wrapped = builder;
    this.dispatching = true;
  }

  public PanelCallbackWrapper(BottomSheetBehavior behavior, boolean dispatching) {
    this.wrapped = behavior;
    this.dispatching = dispatching;
  }

  /**
   * Only acts after notifyOnce has set dispatching. The flag is cleared first, so a runnable that
   * calls back here does nothing.
   */
  public static void flushPendingRunnables(PanelCallbackWrapper parent, boolean isInternalPendingRunnable) {
    BookPageViewExt pageView = (BookPageViewExt)parent.wrapped;
    if(parent.dispatching) {
      parent.dispatching = false;
      TapListener listener = pageView.analysisListener;
      Set<Runnable> pendingRunnables = pageView.pendingRunnables;

      if(listener != null) {
        BaseViewerActivity viewer = ((ReaderListener)listener).reader;
        // Only the internal path restores the overlay and slider and reloads the book.
        if(isInternalPendingRunnable) {
          ViewerControls viewerControls = viewer.viewerControls;
          if(viewerControls != null) {
            viewerControls.setOverlayVisible(false);
            SignInDialogController signInDialog = viewer.viewerControls.signInController;
            if(signInDialog != null) {
              ((Slider) signInDialog.slider).setEnabled(true);
            }
          }

          viewer.reloadBook();
          viewer.updateSlider();
        }
      }

      if(!pendingRunnables.isEmpty()) {
        // Runs a snapshot of the runnables. Runnables added while these run stay in the set for
        // the next flush.
        ArrayList<Runnable> runnables = new ArrayList<>(pendingRunnables);
        pendingRunnables.clear();

        int length = runnables.size();
        for(int index = 0; index < length; index++) {
          runnables.get(index).run();
        }
      }
    }
  }

  /**
   * dispatching is a once-guard that flushPendingRunnables clears.
   */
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
            ((Slider) signInDialog.slider).setEnabled(false);
          }

          ViewerControls viewerControls2 = viewer.viewerControls;
          String title = viewer.getString(2131886189);
          if(viewerControls2.messageView != null) {
            viewerControls2.messageView.setText(title);
          }
        }
      }
    }
  }

  @Override
  public void a(l menu, boolean allMenusAreClosing) {
    I_2 panelHolder = (I_2)this.wrapped;
    // Guards against re-entry while the panel-closed callbacks run. The flag is reset afterwards.
    if(!this.dispatching) {
      this.dispatching = true;
      ActionMenuView actionMenuView = panelHolder.a.a.h;
      if(actionMenuView != null) {
        p.j_2 actionMenuPresenter = actionMenuView.A;
        if(actionMenuPresenter != null) {
          actionMenuPresenter.j();
          w_2 popupHelper = actionMenuPresenter.A;
          if(popupHelper != null && popupHelper.b()) {
            popupHelper.i.dismiss();
          }
        }
      }

      panelHolder.b.onPanelClosed(108, menu);
      this.dispatching = false;
      return;
    }
  }

  @Override
  public void b(Q2.j_2 item, int index) {

    StringBuilder builder = (StringBuilder)this.wrapped;
    // The builder is created with dispatching true, so the first index gets no separator. For
    // example, indices 0, 1, 2 give "0, 1, 2".
    if(this.dispatching) {
      this.dispatching = false;
    } else {
      builder.append(", ");
    }

    builder.append(index);
  }

  public boolean isDispatching() {
    return this.dispatching;
  }

  /**
   * Requires non-null text and 0 ≤ length ≤ str.length(), otherwise IllegalArgumentException. The
   * scan stops at the first strong character. 0 means LEFT_TO_RIGHT and 14/15 are LRE/LRO, giving
   * false. 1/2 are RIGHT_TO_LEFT and Arabic, and 16/17 are RLE/RLO, giving true. With no strong
   * character, for example "123" or an empty range, the default is used.
   */
  public boolean isTextRtl(CharSequence str, int length) {
    if(str != null && length >= 0 && length <= str.length()-0) {
      f_2 heuristic = (f_2)this.wrapped;
      if(heuristic == null) {
        return this.isDispatching();
      }

      heuristic.getClass();
      int result = 2;
      int index = 0;
      while(index < length && result == 2) {
        byte directionality = Character.getDirectionality(str.charAt(index));
        PanelCallbackWrapper callback = g_2.a;
        if(directionality != 0) {
          if(directionality != 1 && directionality != 2) {
            switch(directionality) {
              case 14:
              case 15: {
                result = 1;
                break;
              }
              case 16:
              case 17: {
                result = 0;
                break;
              }
              default: {
                result = 2;
                break;
              }
            }
          } else {
            result = 0;
          }
        } else {
          result = 1;
        }

        ++index;
      }

      if(result != 0) {
        if(result != 1) {
          return this.isDispatching();
        }

        return false;
      }

      return true;
    }

    throw new IllegalArgumentException();
  }

  /**
   * Must be called exactly once per wrapper; a second call throws. Each call decrements the shared
   * counter. The bridge gets the event only after the last handler answers and none consumed it.
   * For example, with 3 handlers the counter goes 3→0, and any consumed=true suppresses it.
   */
  public void onKeyEventHandled(boolean consumed) {
    if(!this.dispatching) {
      this.dispatching = true;
      GlBufferHolder state = (GlBufferHolder)this.wrapped;
      int pending = --state.capacity;

      state.dirty |= consumed;
      if(pending == 0 && !state.dirty) {
        a1.m_2 bridge = (a1.m_2)state.bufferName;
        KeyEvent event = (KeyEvent)state.buffer;
        bridge.J(event);
      }
    } else {
      throw new IllegalStateException("The onKeyEventHandledCallback should be called exactly once.");
    }
  }

  @Override
  public boolean i(l menu) {
    I_2 panelHolder = (I_2)this.wrapped;
    panelHolder.b.onMenuOpened(108, menu);
    return true;
  }
}
