package options;

/**
 * Options of a page list: mode 1 pages only the linear spine items, mode 2 every item (0 is no
 * mode and is refused).
 */
public final class ReaderOptions {
    public Object settings;
    public int mode;
}
