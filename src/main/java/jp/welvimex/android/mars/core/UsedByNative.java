package jp.welvimex.android.mars.core;

/** Marks a member that native code calls; keeps it from being renamed or removed. */
public @interface UsedByNative {
}
