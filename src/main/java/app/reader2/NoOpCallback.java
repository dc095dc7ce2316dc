package app.reader2;

import app.reader.page.EndOfBookListener;

/**
 * End-of-book listener that does nothing.
 */
public final class NoOpCallback implements EndOfBookListener {

    // No implementation
}
