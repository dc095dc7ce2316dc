/*
 * Callback that receives a PlatformHolder. MessagingUtils.setFragmentResultListener passes one to
 * ResultListenerBridge along with the key and FragmentManager.
 */
package app.dialog;

import app.platform2.PlatformHolder;

public interface ResultCallback {
   void onResult(PlatformHolder platformHolder);
}
