/*
 * Placeholder page item: a SizeSpec with no source and zeros, which PageSizeTable.fillBlankTiles
 * sizes to the view.
 */
package app.pager;

public abstract class EmptyPageItem extends SizeSpec
{
    protected EmptyPageItem()
    {
        super( null, 0, 0 );
    }
}
