/*
 * Empty listener interface for page loads; it declares no callback methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface PageLoadListener extends EventListener { }
