package jp.welvimex.android.mars.core;

/**
 * Four scroll settings: flick and swipe together, either one alone, or off.
 */
public enum ScrollMode {
    FLICK_AND_SWIPE,
    FLICK,
    SWIPE,
    DISABLE
}
