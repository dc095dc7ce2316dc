package app.reader.page;

/** Listener for the end of the book (the surface's moving-block request). */
public interface EndOfBookListener { }
