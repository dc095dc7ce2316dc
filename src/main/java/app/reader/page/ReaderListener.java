/*
 * Empty marker listener interface for reader events; it declares no methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface ReaderListener extends EventListener { }
