/*
 * Immutable pair of a file key and a FitMode.
 */
package app.pager;

public final class ScaleKey
{
    public final String key;
    public final FitMode fit;

    public ScaleKey( String _file, FitMode _fit )
    {
        key = _file;
        fit = _fit;
    }
}
