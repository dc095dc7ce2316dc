package app.pager;

/**
 * Access scroll listener of the pager (PagerView.accessScrollListener).
 */
public interface PagerListener {
}
