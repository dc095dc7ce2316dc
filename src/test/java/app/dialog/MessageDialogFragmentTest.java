/*
 * Shows message dialogs on a bare AppCompatActivity and collects what the fragment-result listener
 * receives. One test sets up a text prompt through SignInDialogController, edits its text and
 * clicks the positive button. The other builds the fragment's argument bundle by hand and taps a
 * list item. Both check the event name, the returned payload and that the fragment is gone
 * afterwards.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.R;
import app.platform2.PlatformHolder;

/** A prompt or item dialog hands its event, the request's payload and any typed text to the result callback, then closes. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogFragmentTest {

    @Test
    public void positiveButtonSendsPayloadAndTextAndDismisses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme must be set before setup creates the activity, because AppCompat dialogs need
        // an AppCompat theme.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<PlatformHolder> results = new ArrayList<>();
        // Each result for the MEMO_EDIT request key is appended to results.
        MessagingUtils.setFragmentResultListener("MEMO_EDIT", fm, activity, results::add);

        DialogInputConfig prompt = new DialogInputConfig();
        prompt.inputText = "old memo";
        prompt.inputHint = "Memo";
        SignInDialogController dialog = new SignInDialogController();
        dialog.owner = "Edit memo";
        dialog.positiveText = "OK";
        dialog.negativeText = "Cancel";
        dialog.host = prompt;
        Bundle payload = new Bundle();
        payload.putString("ITEM_ID", "b1");
        // The payload bundle is expected back in the result; idling the looper lets the fragment
        // transaction commit and the dialog appear.
        dialog.showDialog("MEMO_EDIT", fm, payload);
        ShadowLooper.idleMainLooper();

        // The fragment is stored under the class-prefixed form of the request key, not the bare
        // key.
        MessageDialogFragment fragment = (MessageDialogFragment) fm.findFragmentByTag(MessagingUtils.classPrefixed("MEMO_EDIT"));
        AlertDialog alert = (AlertDialog) fragment.getDialog();
        // The prompt's EditText carries the id proxy_list and starts out holding inputText.
        EditText editText = alert.findViewById(R.id.proxy_list);
        assertEquals("old memo", editText.getText().toString());
        editText.setText("new memo");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the result be delivered and the dismissal commit before the checks run.
        ShadowLooper.idleMainLooper();

        assertEquals(1, results.size());
        // primary holds the event name, tertiary the payload bundle and quaternary the typed text.
        assertEquals("EVENT_POSITIVE", results.get(0).primary);
        assertEquals("b1", ((Bundle) results.get(0).tertiary).getString("ITEM_ID"));
        assertEquals("new memo", results.get(0).quaternary);
        assertNull(fm.findFragmentByTag(MessagingUtils.classPrefixed("MEMO_EDIT")));
    }

    @Test
    public void itemTapSendsPayloadAndDismisses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        List<PlatformHolder> results = new ArrayList<>();
        MessagingUtils.setFragmentResultListener("PICK", fm, activity, results::add);
        Bundle ui = new Bundle();
        ui.putCharSequenceArray("ITEM_TEXTS", new CharSequence[]{"One", "Two"});
        Bundle payload = new Bundle();
        payload.putString("ITEM_ID", "b1");
        // Hand-built arguments: the request key, the payload, DEFAULT_UI holding the item texts,
        // and an empty options bundle.
        Bundle args = new Bundle();
        args.putString(MessageDialogFragment.REQUEST_KEY, "PICK");
        args.putBundle("PAYLOAD", payload);
        args.putBundle("DEFAULT_UI", ui);
        args.putBundle(MessageDialogFragment.OPTIONS_KEY, new Bundle());
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        // Shown under the plain tag PICK, which is the tag the final lookup uses.
        fragment.show(fm, "PICK");
        ShadowLooper.idleMainLooper();

        ListView list = ((AlertDialog) fragment.getDialog()).getListView();
        // Clicks the second item, Two, using a view taken from the list's adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("EVENT_ITEM_CLICK", results.get(0).primary);
        assertEquals("b1", ((Bundle) results.get(0).tertiary).getString("ITEM_ID"));
        assertNull(fm.findFragmentByTag("PICK"));
    }
}
