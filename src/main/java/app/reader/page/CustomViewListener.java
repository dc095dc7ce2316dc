package app.reader.page;

/** Listener for custom views; the viewer never calls one. */
public interface CustomViewListener { }
