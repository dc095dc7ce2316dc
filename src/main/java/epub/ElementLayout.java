/*
 * Holds a writing mode and a page spread, and when the spread is set, turns it into a display mode
 * on the lazily created page source.
 */
package epub;

import app.pager.PageItemSource;
import app.error.ResourceException;
import constraintsolver.CommandType;

public abstract class ElementLayout extends LazyHolder {
    public WritingMode writingMode;
    public int pageSpread;

    public final void setPageSpread(int spread) {
        if (spread == 0) {
            throw null;
        }
        this.pageSpread = spread;
        PageItemSource value;
        try {
            value = getValue();
        } catch (ResourceException e) {
            // If the source can't be created, the spread stays stored but no mode is applied.
            return;
        }
        boolean isReversed = value.isReversed();
        int ordinal = CommandType.ordinal(spread);
        // The spread's ordinal maps to a mode: 1 gives 1, 2 gives 2, and 3 gives 3. Any other
        // ordinal gives 3 for a reversed source and 2 otherwise. The source must be an
        // ArchivePageSource.
        int mode = 1;
        if (ordinal != 1) {
            mode = 2;
            if (ordinal != 2 && (ordinal == 3 || isReversed)) {
                mode = 3;
            }
        }
        if (!(value instanceof ArchivePageSource)) {
            throw new UnsupportedOperationException();
        }
        value.mode = mode;
    }
}
