/*
 * Keeps two one-element arrays, each naming a single theme attribute.
 */
package app.reader2;

import app.R;

public abstract class ViewerAttrs {

    // Theme attribute resource IDs
    public static final int[] attrIds = {
        R.attr.initializeKeys
    };

    public static final int[] attrIdsAlt = {
        R.attr.seekBarLabel
    };
}
