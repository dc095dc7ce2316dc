/*
 * Builds four rows around one bookmark and checks the list's diff rules. The same id means the
 * same item, and content equality depends on the memo and the selection but not on the uri.
 */
package app.bookmark;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.model.BookmarkData;

/** The bookmark list keeps a row by its id and rebinds it when its memo or selection changes. */
public class ItemDiffCallbackTest {

    @Test
    public void rowIsKeptByIdAndRebindsOnMemoOrSelection() {
        ItemDiffCallback diff = new ItemDiffCallback(0);
        BookmarkItem before = new BookmarkItem(new BookmarkData("A", "b1", "#p1", "old", "2024-01-01"));
        BookmarkItem edited = new BookmarkItem(new BookmarkData("A", "b1", "#p1", "new", "2024-01-01"));
        BookmarkItem other = new BookmarkItem(new BookmarkData("A", "b2", "#p1", "old", "2024-01-01"));
        // Differs from before only in its uri, which the content check ignores.
        BookmarkItem same = new BookmarkItem(new BookmarkData("A", "b1", "#p9", "old", "2024-01-01"));

        assertTrue(diff.areItemsTheSame(before, edited));
        assertFalse(diff.areItemsTheSame(before, other));
        assertFalse(diff.areContentsTheSame(before, edited));
        assertTrue(diff.areContentsTheSame(before, same));
        // Selecting the row alone now makes the contents differ.
        same.selected = true;
        assertFalse(diff.areContentsTheSame(before, same));
    }
}
