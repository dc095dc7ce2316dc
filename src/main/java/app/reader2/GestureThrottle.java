/*
 * Render listener holding the viewer; TapGestureHandler drops single taps that arrive less than 50
 * ms after lastTimestamp.
 */
package app.reader2;

import app.reader.page.RenderListener;

public final class GestureThrottle implements RenderListener {

    public long lastTimestamp;
    public final BaseViewerActivity viewer;

    public GestureThrottle(BaseViewerActivity viewer) {

        this.viewer = viewer;
    }
}
