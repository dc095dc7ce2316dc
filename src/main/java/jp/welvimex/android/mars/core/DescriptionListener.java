package jp.welvimex.android.mars.core;

/** Waits for the next accessibility description of the shown pages. */
public interface DescriptionListener {
    void accept(String description);
}
