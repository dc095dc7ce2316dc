/*
 * Tracks the reader's position in two steps. Kind 0 receives the current location URI, stores it
 * as sessionId and asks the page view for that location's page number through a kind-1 callback.
 * Kind 1 stores the page number and refreshes the slider. Both steps stop when the activity's
 * settings no longer equal those captured here, so a result for a book that is no longer open is
 * dropped.
 */
package app.reader2;

import android.net.Uri;

import app.reader.page.ResultCallback;

import java.util.Objects;

public final class ReaderUriCallback implements ResultCallback {

    public final BaseViewerActivity reader;
    public final ContentSettings settings;
    public final int kind;

    public ReaderUriCallback(BaseViewerActivity v, ContentSettings s, int k) {
        this.kind = k;
        this.reader = v;
        this.settings = s;
    }

    @Override
    public final void accept(Object value) {

        switch (kind) {
            case 0:
                Uri uri = (Uri) value;

                if (uri == null) {
                    return;
                }

                if (!settings
                        .equals(reader.viewerParams)) {

                    return;
                }

                final String s = uri.toString();

                if (!s.equals(reader.sessionId)) {
                    reader.sessionId = s;
                }

                reader.pageView.requestPageNumber(uri, new ReaderUriCallback(reader, settings, 1));

                break;

            default:
                Integer i = (Integer) value;
                Objects.requireNonNull(i);

                // A null value throws, and page numbers below 1 are ignored.
                if (i < 1) {
                    return;
                }

                if (!settings.equals(reader.viewerParams)) {

                    return;
                }

                if (i != reader.pendingPageNumber) {
                    reader.pendingPageNumber = i;
                }

                reader.updateSlider();
        }
    }
}
