/*
 * Immutable record of a tap on the page: the point, a target kind code, an external flag, a link
 * URI and an element id.
 */
package app.reader.page;

import android.net.Uri;

public final class TapEvent {
    public final float pointY;
    public final Uri uri;
    public final String elementId;
    public final int targetType;
    public final float pointX;
    public final boolean external;

    /**
     * The argument order x, y, target, external, uri, id differs from the order in which the
     * fields are declared.
     */
    public TapEvent(float x, float y, int target, boolean external, Uri uri, String id) {
        this.pointX = x;
        this.pointY = y;
        this.targetType = target;
        this.external = external;
        this.uri = uri;
        this.elementId = id;
    }

    @Override
    public final String toString() {
        // For example, code 2 with no URI or id prints TapEvent(x=1.0, y=2.0,
        // targetType=HIGHLIGHT, uri=null, id=null).
        StringBuilder builder = new StringBuilder("TapEvent(x=").append(pointX).append(", y=").append(pointY)
                .append(", targetType=");
        String type;
        // Codes 1 to 6 map to names; any other code, including 0, prints as null.
        switch(targetType) {
            case 1: type = "NONE"; break;
            case 2: type = "HIGHLIGHT"; break;
            case 3: type = "IMAGE"; break;
            case 4: type = "VIDEO"; break;
            case 5: type = "INTERNAL_LINK"; break;
            case 6: type = "EXTERNAL_LINK"; break;
            default: type = "null"; break;
        }
        return builder.append(type).append(", uri=").append(uri).append(", id=").append(elementId).append(")").toString();
    }
}
