/*
 * Callback that receives a key event together with a PanelCallbackWrapper.
 */
package ui.input;

import android.view.KeyEvent;

public interface KeyEventCallback {

  public void onKeyEvent(KeyEvent keyEvent, PanelCallbackWrapper callback);
}
