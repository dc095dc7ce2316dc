/*
 * Receives the selected text requested by SelectionClickListener and acts on it by mode: 0 opens a
 * web search for it, any other mode copies it to the clipboard. Both paths first dismiss the page
 * view's link popup if it is showing.
 */
package app.reader2;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.talbeza.bookreader.BookPageView;

import app.R;
import app.reader.page.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

public final class TextActionConsumer implements ResultCallback {

    public final int mode;
    public final SelectionClickListener owner;

    public TextActionConsumer(SelectionClickListener owner, int mode) {

        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void accept(Object input) {

        BaseViewerActivity viewer;

        switch (mode) {
            case 0:
                // Search the web for the selected text
                String selectionText = (String)input;
                viewer = owner.viewer;
                String url = "https://www.google.co.jp/search?hl=ja&lr=lang_ja&q=";
                // The text is URL-encoded as UTF-8, so "a b" becomes "a+b"; with null text the
                // query stays empty and the bare search page opens. UTF-8 is always supported, so
                // the catch is not reached.
                if (selectionText != null) {
                    try {
                        url = "https://www.google.co.jp/search?hl=ja&lr=lang_ja&q=" +
                                URLEncoder.encode(selectionText, "UTF-8");
                    } catch (UnsupportedEncodingException ignored) {
                    }
                }
                BookPageView pageView = viewer.pageView;
                // The link popup is dismissed first, if it shows.
                if (pageView.linkPopup != null && pageView.linkPopup.isShowing()) {
                    pageView.linkPopup.dismiss();
                }
                Uri uri = Uri.parse(url);
                // With no app to handle the view intent, the tap does nothing.
                try {
                    viewer.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (ActivityNotFoundException e) {
                }
                return;
        }

        // Copy the selected text to the clipboard
        SelectionClickListener context = owner;
        String selection = (String)input;

        viewer = context.viewer;
        final BaseViewerActivity activity = viewer;
        {
            BookPageView pageView = activity.pageView;
            if (pageView.linkPopup != null && pageView.linkPopup.isShowing()) {
                pageView.linkPopup.dismiss();
            }
        }

        // A null selection only dismisses the popup; nothing is copied.
        if (selection != null) {
            Context app = activity.getApplicationContext();
            Object systemService = app.getSystemService("clipboard");
            Objects.requireNonNull(systemService);

            ClipboardManager clip = (ClipboardManager) systemService;
            ClipData data = ClipData.newPlainText("text", selection);
            clip.setPrimaryClip(data);

            // The toast appears only up to API level 32; newer Android versions show their own
            // clipboard confirmation.
            if (Build.VERSION.SDK_INT <= 32) {
                String copiedText = activity.getString(R.string.text_copied);
                Context app2 = activity.getApplicationContext();
                Toast.makeText(app2, copiedText, 0).show();
            }
        }
    }
}
