package app.reader2;

import app.reader.page.SelectionListener;

/**
 * Selection listener that adds no members of its own.
 */
public final class NoOpCallback implements SelectionListener {

    // No implementation
}
