package app.reader.page;

/** Listener for an external media player; the viewer never calls one. */
public interface ExternalMediaPlayerListener { }
