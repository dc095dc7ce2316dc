package app.reader.page;

/** Receives viewer errors; BookPageView.notifyError hands each one on. */
public interface ViewerErrorListener {
    void onError(ReaderException error);
}
