package jp.welvimex.android.mars.core;

import android.net.Uri;

/**
 * What a tap hit: kind 1 nothing, 2 a highlight (refId), 3 an image, 4 a video, 5 an internal
 * link, 6 an external link, 7 other media. gesture is 1 for a single and 2 for a double tap.
 */
public final class TouchHit {
    public final int gesture;
    public final float x;
    public final float y;
    public final boolean navigation;
    public final int kind;
    public final Uri uri;
    public final String refId;

    public TouchHit(int gesture, float x, float y, boolean navigation, int kind, Uri uri, String refId) {
        this.gesture = gesture;
        this.x = x;
        this.y = y;
        this.navigation = navigation;
        this.kind = kind;
        this.uri = uri;
        this.refId = refId;
    }
}
