/*
 * Three fit choices with no behaviour of their own here.
 */
package app.pager;

public enum FitMode {
    FIT_CENTER,
    FIT_WIDTH,
    FIT_HEIGHT
}
