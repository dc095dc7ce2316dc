package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import java.util.Objects;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
   public final MessageDialogFragment dialog;

   public DialogItemClickListener(MessageDialogFragment messageDialogFragment) {
      this.dialog = messageDialogFragment;
   }

   /**
    * Sends EVENT_ITEM_CLICK with the clicked position, an empty RESULT bundle and the request's
    * PAYLOAD under the REQUEST_KEY string, then closes the dialog (this listener replaces the
    * dismissing one). A missing key throws NullPointerException before anything is sent.
    */
   @Override
   public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
      Bundle bundle = new Bundle();
      bundle.putString("EVENT", "EVENT_ITEM_CLICK");
      bundle.putBundle("RESULT", new Bundle());
      bundle.putInt("ITEM_INDEX", position);
      Fragment fragment = this.dialog;
      bundle.putBundle("PAYLOAD", fragment.requireArguments().getBundle("PAYLOAD"));
      FragmentManager fragmentManager = fragment.getParentFragmentManager();
      String string = fragment.requireArguments().getString("REQUEST_KEY");
      Objects.requireNonNull(string);
      fragmentManager.setFragmentResult(string, bundle);
      this.dialog.dismissAllowingStateLoss();
   }
}
