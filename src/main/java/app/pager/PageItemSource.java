/*
 * Holds a source's display fields and builds its list of page items. Subclasses supply the
 * renderer, items and page count. addPageItems appends a spread of up to two SizeSpec entries and
 * advances the spread index.
 */
package app.pager;

import java.util.ArrayList;
import java.util.List;

public abstract class PageItemSource
{
    public String name;
    public String description;
    public boolean enabled;
    public int mode;
    public int firstIndex;
    public int secondIndex;

    /**
     * Returns enabled, which the constructor sets to true, so by default the second slot is added
     * first.
     */
    public boolean isReversed()
    {
        return enabled;
    }

    /**
     * Appends the second slot with 3 and the first with 2, both sharing the same index, and
     * returns index+1 if anything was added. For example, index 4 with both slots, not reversed,
     * adds first(2,4) then second(3,4) and returns 5. With no slots it returns 4 unchanged.
     */
    public final int addPageItems( ArrayList items, SlotSource first, SlotSource second, int index )
    {
        if( first != null || second != null )
        {
            if( isReversed() )
            {
                if( second != null ) {
                    items.add( new SizeSpec( second, 3, index ) );
                }
                if( first != null )
                    items.add( new SizeSpec( first, 2, index ) );
            }
            else
            {
                if( first != null ) {
                    items.add( new SizeSpec( first, 2, index ) );
                }
                if( second != null )
                    items.add( new SizeSpec( second, 3, index ) );
            }
            ++index;
        }

        return index;
    }

    public abstract AbstractPdfSource getRenderer();

    public abstract List getItems();

    public abstract int getPageCount();

    public PageItemSource()
    {
        name = "";
        description = name;
        enabled = true;
        // -1 marks no slot chosen yet.
        firstIndex = -1;
        secondIndex = -1;
    }
}
