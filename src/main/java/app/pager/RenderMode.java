package app.pager;

/** How a page or sheet is rendered. */
public enum RenderMode {
    PER_PART,
    PER_LAYER,
    ALL_AT_ONCE,
}
