/*
 * Wraps one object in wrapped and reuses the dispatching flag for each role: a menu callback that
 * forwards panel open and close to the holder's window callback, a joiner of indices, a
 * text-direction check, or a key-event answer counted against a shared GlBufferHolder.
 */
package ui.input.lib;

import Q2.k;
import android.view.KeyEvent;
import androidx.appcompat.widget.ActionMenuView;
import o.l;
import o.w_2;
import o.x_2;
import j.I_2;
import O.f_2;
import O.g_2;

/**
 * The parts of ui.input.PanelCallbackWrapper that copy AppCompat ToolbarActionBar, androidx.core TextDirectionHeuristics, Flutter KeyboardManager and a joiner internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class PanelCallbackWrapper {
  public PanelCallbackWrapper(f_2 heuristic, boolean defaultIsRtl) {
    this((Object) heuristic, false);
    this.dispatching = defaultIsRtl;
  }

  public PanelCallbackWrapper(StringBuilder builder) {
    this.wrapped = builder;
    this.dispatching = true;
  }

  @Override
  public void a(l menu, boolean allMenusAreClosing) {
    I_2 panelHolder = (I_2)this.wrapped;
    // dispatching blocks re-entry, so a close raised while this close runs is ignored.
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
    // dispatching starts true, so the first index has no separator: 2, 5, 7 give "2, 5, 7".
    if(this.dispatching) {
      this.dispatching = false;
    } else {
      builder.append(", ");
    }

    builder.append(index);
  }

  /**
   * Throws for null text or a length outside 0 to str.length(); a null heuristic falls back to
   * isDispatching().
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
      // The first strong character decides: directionality 0, 14 or 15 sets 1 (left-to-right); 1,
      // 2, 16 or 17 sets 0 (right-to-left); others leave 2 and the scan goes on.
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

      // Result 0 returns true, 1 returns false, and 2, no strong character found, defers to
      // isDispatching().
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

  public void onKeyEventHandled(boolean consumed) {
    // Each wrapper answers once; the flag is set on the first call, so a second call throws.
    if(!this.dispatching) {
      this.dispatching = true;
      GlBufferHolder state = (GlBufferHolder)this.wrapped;
      int pending = --state.capacity;

      state.dirty |= consumed;
      // The event goes to bridge.J only after the last answer when none consumed it: capacity 2
      // with answers false, false reaches 0 with dirty still false.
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
