/*
 * Empty marker listener interface for state changes; it declares no methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface StateListener extends EventListener { }
