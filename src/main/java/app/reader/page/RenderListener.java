/*
 * Empty marker listener interface for rendering; it declares no methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface RenderListener extends EventListener { }
