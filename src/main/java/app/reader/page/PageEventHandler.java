package app.reader.page;

/** Listener for the pager's pinch gestures; BookPageView has none set. */
public interface PageEventHandler { }
