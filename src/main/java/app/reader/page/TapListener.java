/*
 * Empty marker listener interface for taps; it declares no methods.
 */
package app.reader.page;

import java.util.EventListener;

public interface TapListener extends EventListener { }
