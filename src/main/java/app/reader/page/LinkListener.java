/*
 * Marker listener interface for links; it declares no callback methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface LinkListener extends EventListener { }
