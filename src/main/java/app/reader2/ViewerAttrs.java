package app.reader2;

/**
 * Holds two single-entry theme attribute arrays, kept as separate arrays.
 */
public abstract class ViewerAttrs {

    // Theme attribute resource IDs
    public static final int[] attrIds = {
        2130969196
    };

    public static final int[] attrIdsAlt = {
        2130969801
    };
}
