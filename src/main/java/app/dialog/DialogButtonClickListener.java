/*
 * Turns a fixed button index into a result event and hands it to the dialog's sendResult each time
 * the button is clicked.
 */
package app.dialog;

import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {
   public final int buttonIndex;
   public final MessageDialogFragment dialog;

   public DialogButtonClickListener(MessageDialogFragment messageDialogFragment, int buttonIndex) {
      this.buttonIndex = buttonIndex;
      this.dialog = messageDialogFragment;
   }

   @Override
   public final void onClick(View view) {
      // Index 0 sends EVENT_POSITIVE and 1 sends EVENT_NEGATIVE. Any other value, such as the 2
      // that DialogShowListener uses for the neutral button, falls through to EVENT_NEUTRAL.
      switch (this.buttonIndex) {
         case 0:
            this.dialog.sendResult("EVENT_POSITIVE");
            return;
         case 1:
            this.dialog.sendResult("EVENT_NEGATIVE");
            return;
         default:
            this.dialog.sendResult("EVENT_NEUTRAL");
            return;
      }
   }
}
