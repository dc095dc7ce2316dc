package app.reader.page;

import java.util.ArrayList;
import java.util.regex.Pattern;

import model.ValueHolder;
import toc.SpanLocator;

public abstract class SpanMatcher {
    private static final Pattern SPAN_ID_PATTERN = Pattern.compile("\\[(kobo\\.\\d+\\.\\d+)\\]");
    private static final String SPAN_FORMAT_MARKER = "#-span-format-/";

    public static final int MATCH_NONE = 0;

    /**
     * Returns the target TOC span with respect to the query.
     * From the top (root), walks down for all query span entries until the last entry, whose
     * first child will be returned. For each span entry, finds the <code>span-index</code>-th
     * span in its children whose title is <code>span-title</code>. If the query is empty or any
     * span in the query path does not exist, returns null.
     */
    public static TocNode findTargetSpan(KoboSpanIndex root, ValueHolder query) {
        TocNode current = root.rootNode;
        // query.value must hold a SpanLocator array; any other type throws ClassCastException.
        SpanLocator[] locators = (SpanLocator[]) query.value;
        int length = locators.length;
        for (int i = 0; i < length; i++) {
            SpanLocator spanLocator = locators[i];
            String name = spanLocator.title;
            // Each level searches only the children of the previous match.
            current = findMatchingSpan(name, spanLocator.index, current.children);
            if (current == null) {
                break;
            }
            if (i == length - 1) {
                // The last locator yields the first child of its match, not the match itself.
                return current.childAtIndex(0);
            }
        }
        return null;
    }

    private static TocNode findMatchingSpan(String name, int index, ArrayList<TocNode> searchFrom) {
        if (searchFrom == null) {
            return null;
        }

        final int size = searchFrom.size();
        for (int i = 0; i < size; i++) {
            TocNode whichName = searchFrom.get(i);
            // Candidates match the name ignoring case, but the sibling count below compares titles
            // exactly.
            if (name.equalsIgnoreCase(whichName.title)) {
                String spanTitle = whichName.title;
                TocNode parent = whichName.parent;

                // position among the earlier siblings that carry exactly the same title
                int siblingsWithSameTitle = 0;
                // A node without a parent or a title counts as position 0.
                if (parent != null && spanTitle != null) {
                    ArrayList<TocNode> siblings = parent.children;
                    if (siblings == null) {
                        // A parent without a children list means the tree is inconsistent.
                        throw new IllegalStateException();
                    }
                    boolean found = false;
                    int length = siblings.size();
                    for (int j = 0; j < length; j++) {
                        TocNode sibling = siblings.get(j);
                        if (whichName == sibling) {
                            found = true;
                            break;
                        }
                        if (spanTitle.equals(sibling.title)) {
                            siblingsWithSameTitle++;
                        }
                    }
                    if (!found) {
                        // The node must be among its parent's children; anything else means the
                        // tree is inconsistent.
                        throw new IllegalStateException();
                    }
                }

                // E.g. index 1 selects the second sibling whose title equals this candidate's
                // title exactly.
                boolean realMatch = (siblingsWithSameTitle == index);
                if (realMatch) {
                    return whichName;
                }
            }
        }
        return null;
    }

    public static boolean hasSpanFormatMarker(String src) {
        // Returns false when the first occurrence is at index 0, even if the marker appears again
        // later.
        return src.indexOf(SPAN_FORMAT_MARKER) > 0;
    }
}
