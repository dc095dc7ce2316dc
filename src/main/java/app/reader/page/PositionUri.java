package app.reader.page;

import android.net.Uri;

/**
 * The location forms BookPageView reads besides CFIs and hrefs: "spine-index:N" (1-based spine item),
 * "position:I,O" (0-based spine item or page I at offset O) and book URIs served by OcfContentProvider
 * ("content://<authority>/<token>/<path>"), whose prefix is stripped to the book-relative path.
 */
public final class PositionUri {
    private PositionUri() {
    }

    /** "spine-index:3" gives 3; anything else gives -1. */
    public static int parseSpineIndex(String value) {
        if (!value.startsWith("spine-index:")) {
            return -1;
        }
        try {
            return Integer.parseInt(value.substring(12).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isPositionUri(String value) {
        return value.startsWith("position:");
    }

    /** "position:2,150" gives (2, 150) and "position:2" gives (2, 0); other or negative values give null. */
    public static ViewPosition parsePagePosition(String value) {
        if (!isPositionUri(value)) {
            return null;
        }
        String[] parts = value.substring(9).split(",", -1);
        if (parts.length > 2) {
            return null;
        }
        try {
            int index = Integer.parseInt(parts[0].trim());
            int offset = parts.length == 2 ? Integer.parseInt(parts[1].trim()) : 0;
            return index < 0 || offset < 0 ? null : new ViewPosition(index, offset);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A null URI gives null; a content:// book URI loses its "content://<authority>/<token>/" prefix. */
    public static Uri stripBookPrefix(Uri uri) {
        if (uri == null) {
            return null;
        }
        String value = uri.toString();
        if (!value.startsWith("content://")) {
            return uri;
        }
        int authorityEnd = value.indexOf('/', 10);
        int tokenEnd = authorityEnd < 0 ? -1 : value.indexOf('/', authorityEnd + 1);
        return tokenEnd < 0 ? null : Uri.parse(value.substring(tokenEnd + 1));
    }
}
