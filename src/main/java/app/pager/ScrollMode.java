package app.pager;

/** Animation used for page transitions. */
public enum ScrollMode {
    SLIDE,
    SCROLL,
    /**
     * NONE also blocks sheet dragging in onScroll and gives flick page changes a duration of 0.
     */
    NONE, // Changes pages without a transition animation.
}
