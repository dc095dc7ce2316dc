/*
 * Three text directions: left-to-right, right-to-left and top-to-bottom.
 */
package epub;

public enum WritingMode {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    TOP_TO_BOTTOM
}
