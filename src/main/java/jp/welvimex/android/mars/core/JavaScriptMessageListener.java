package jp.welvimex.android.mars.core;

/** Receives messages that the book's scripts post to the reader. */
public interface JavaScriptMessageListener {
}
