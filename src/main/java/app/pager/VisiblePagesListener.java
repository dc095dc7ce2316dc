package app.pager;

import java.util.List;

/**
 * Told which sheets are visible after the current page changes.
 */
public interface VisiblePagesListener {
    void onPagesChanged(int currentPage, List pageIndexes, boolean firstReached, boolean lastReached, boolean animating);
}
