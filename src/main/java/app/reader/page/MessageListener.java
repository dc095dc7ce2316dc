package app.reader.page;

/** Listener for script messages; the viewer never calls one. */
public interface MessageListener { }
