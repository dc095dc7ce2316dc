package jp.welvimex.android.mars.core;

/** The book's page progression. */
public enum PageProgression {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
