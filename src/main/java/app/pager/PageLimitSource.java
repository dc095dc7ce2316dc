package app.pager;

/**
 * Limits the pages that may be shown (PagerView.viewerStageChangeListener).
 */
public interface PageLimitSource {
    int getDisplayableLimitPage();

    int getFallbackPage();
}
