package jp.welvimex.android.mars.core;

/**
 * Three page-turn animation styles: curl, fade and slide.
 */
public enum PageTurnAnimation {
    CURL,
    FADE,
    SLIDE
}
