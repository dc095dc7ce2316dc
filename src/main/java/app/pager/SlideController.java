package app.pager;

/**
 * A page range to be drawn as blank pages (PagerView.setBlankPageData).
 */
public final class SlideController {
}
