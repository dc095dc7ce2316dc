// Stand-in for the reader's native image helper (libbookreader), which can't be had.
package com.talbeza.bookreader;

import android.graphics.Bitmap;

public final class NativeUtils {
    private NativeUtils() {
    }

    /**
     * The native test whether an inline image is a glyph (gaiji) drawn in text colour. Without the
     * native library no image is taken for a glyph, so images keep their own size.
     */
    public static boolean a(Bitmap bitmap) {
        return false;
    }
}
