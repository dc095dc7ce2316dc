package app.pager;

/**
 * The three page orders the pager supports.
 */
public enum ReadingDirection {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    TOP_TO_BOTTOM
}
