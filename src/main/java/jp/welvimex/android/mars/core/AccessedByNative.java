package jp.welvimex.android.mars.core;

/** Marks a type or member that native code reads; keeps it from being renamed or removed. */
public @interface AccessedByNative {
}
