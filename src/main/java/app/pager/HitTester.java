package app.pager;

/**
 * Hit testing and drawing notices of the pager (PagerView.drawListener).
 */
public interface HitTester {
}
