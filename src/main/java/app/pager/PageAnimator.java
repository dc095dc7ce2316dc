package app.pager;

/**
 * Holds the zoom animation that runs on the pager, if any.
 */
public final class PageAnimator {
    public final PagerView host;
    public PageAnimation current;

    public PageAnimator(PagerView view) {
        this.host = view;
    }

    public final boolean isRunning() {
        PageAnimation animation = current;
        return animation != null && animation.isActive();
    }
}
