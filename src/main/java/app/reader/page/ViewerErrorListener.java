package app.reader.page;

/** Receives viewer errors; BookPageView.notifyError hands each to MultiCallbackAdapter. */
public interface ViewerErrorListener { }
