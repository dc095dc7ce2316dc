/*
 * Attaches the dialog's own handlers to an AlertDialog once it is shown, so button and list clicks
 * reach MessageDialogFragment through DialogButtonClickListener and DialogItemClickListener
 * instead of the dialog's default dismissing handlers. A handler is attached only when its button
 * text or item array was supplied. When an input config is present, a TaskRunnable carrying the
 * fragment, the dialog and its EditText is posted to run 100 ms later. The views only exist after
 * show, which is why the wiring happens here rather than when the dialog is built.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.R;

public final class DialogShowListener implements DialogInterface.OnShowListener {
   public final MessageDialogFragment dialog;
   public final CharSequence positiveText;
   public final AlertDialog alertDialog;
   public final CharSequence negativeText;
   public final CharSequence neutralText;
   public final CharSequence[] items;
   public final DialogInputConfig inputConfig;

   public DialogShowListener(MessageDialogFragment dialog, CharSequence positiveText, AlertDialog alertDialog, CharSequence negativeText, CharSequence neutralText, CharSequence[] items, DialogInputConfig inputConfig) {
      this.dialog = dialog;
      this.positiveText = positiveText;
      this.alertDialog = alertDialog;
      this.negativeText = negativeText;
      this.neutralText = neutralText;
      this.items = items;
      this.inputConfig = inputConfig;
   }

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      MessageDialogFragment messageDialogFragment = this.dialog;
      CharSequence charSequence = this.positiveText;
      AlertDialog alertDialogHolder = this.alertDialog;
      if (charSequence != null) {
         // -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
         // Each one gets the index that DialogButtonClickListener maps to the matching event.
         alertDialogHolder.getButton(-1).setOnClickListener(new DialogButtonClickListener(messageDialogFragment, 0));
      }
      if (this.negativeText != null) {
         alertDialogHolder.getButton(-2).setOnClickListener(new DialogButtonClickListener(messageDialogFragment, 1));
      }
      if (this.neutralText != null) {
         alertDialogHolder.getButton(-3).setOnClickListener(new DialogButtonClickListener(messageDialogFragment, 2));
      }
      if (this.items != null) {
         alertDialogHolder.getListView().setOnItemClickListener(new DialogItemClickListener(messageDialogFragment));
      }
      if (this.inputConfig != null) {
         // The input view is looked up by R.id.proxy_list. A dialog that has an input config but
         // no such view makes onShow throw IllegalStateException.
         EditText editText = (EditText) alertDialogHolder.findViewById(R.id.proxy_list);
         if (editText != null) {
            // The Handler binds to the calling thread's looper, and onShow runs on the UI thread.
            // The return skips the throw below.
            new Handler().postDelayed(new TaskRunnable(messageDialogFragment, alertDialogHolder, editText, 0), 100L);
            return;
         }
         throw new IllegalStateException();
      }
   }
}
