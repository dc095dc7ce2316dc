/*
 * Tap listener bound to the reader activity. It adds nothing beyond holding that activity.
 */
package app.reader2;

import app.reader.page.TapListener;

public final class ReaderListener implements TapListener {
    public final BaseViewerActivity reader;

    public ReaderListener(BaseViewerActivity a) {
        this.reader = a;
    }

}
