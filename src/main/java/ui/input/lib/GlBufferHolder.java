/*
 * Holds one of three jobs, chosen by bufferType: a count of key callbacks still to answer for one
 * KeyEvent (0), or settling a bottom sheet (3) or a side sheet (4) by posting a runnable on the
 * sheet's view. For key events, PanelCallbackWrapper.onKeyEventHandled counts capacity down and
 * ORs each callback's answer into dirty. For sheets, postUpdate stores the requested state in
 * capacity.
 */
package ui.input.lib;

import Q.V_2;
import android.view.KeyEvent;
import android.view.View;
import app.bridge.m_2;
import C1.e_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import F.a_2;
import java.lang.ref.Reference;
import java.util.WeakHashMap;

/**
 * The parts of ui.input.GlBufferHolder that copy Flutter KeyboardManager and Material Bottom/SideSheet StateSettlingTracker internals, which nothing in the app creates and whose types no
 * registry serves; kept out of the build.
 */
final class GlBufferHolder {
  public GlBufferHolder(SideSheetBehavior behavior) {
    this.bufferType = 4;
    this.bufferName = behavior;
    this.buffer = new a_2(25, this);
  }

  public GlBufferHolder(m_2 bridge, KeyEvent event) {
    this.bufferType = 0;
    this.bufferName = bridge;
    // capacity starts at the callback count; three callbacks need three onKeyEventHandled calls
    // before the event can be passed on.
    this.capacity = ((KeyEventCallback[])bridge.i).length;
    this.dirty = false;
    this.buffer = event;
  }

  public GlBufferHolder(BottomSheetBehavior behavior) {
    this.bufferType = 3;
    this.bufferName = behavior;
    this.buffer = new e_2(15, this);
  }

  public void postUpdate(int state) {
    int bufferType = this.bufferType;
    Object buffer = this.buffer;

    // Type 3 takes the bottom-sheet branch; every other type is handled as a side sheet.
    switch(bufferType) {
      case 3: {
        BottomSheetBehavior behavior = (BottomSheetBehavior)this.bufferName;
        Reference behaviorRef = behavior.U;
        if(behaviorRef != null) {
          if(behaviorRef.get() != null) {
            this.capacity = state;
            // While dirty stays set, repeated calls only overwrite capacity and post no second
            // runnable.
            if(!this.dirty) {
              View view = (View)behavior.U.get();
              e_2 runnable = (e_2) buffer;
              WeakHashMap x = V_2.a;
              view.postOnAnimation(runnable);
              this.dirty = true;
            }

            return;
          }
        }
        // With no view reference, or its view collected, the requested state is dropped.
        return;
      }
      default : {
        SideSheetBehavior behavior = (SideSheetBehavior)this.bufferName;
        Reference behaviorRef = behavior.p;
        if(behaviorRef != null) {
          if(behaviorRef.get() != null) {
            this.capacity = state;
            if(!this.dirty) {
              View view = (View)behavior.p.get();
              a_2 runnable = (a_2) buffer;
              WeakHashMap x = V_2.a;
              view.postOnAnimation(runnable);
              this.dirty = true;
            }

            return;
          }
        }
      }
    }
  }
}
