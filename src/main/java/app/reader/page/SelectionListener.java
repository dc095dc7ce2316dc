/*
 * Empty marker listener interface for selection; it declares no methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface SelectionListener extends EventListener { }
