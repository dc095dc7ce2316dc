package epub;

import java.io.Closeable;

/**
 * Closeable content source that exposes its page-manipulation completion listener.
 */
public interface ContentProvider extends Closeable {
	PageManipulationCompleteListener getCompleteListener();
}
