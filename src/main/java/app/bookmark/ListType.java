/*
 * The two lists of the bookmark screen; SectionAdapter shows one entry per value.
 */
package app.bookmark;

public enum ListType {
    BOOKMARK,
    MARKER
}
