package epub;

import java.io.Closeable;

/**
 * Closeable content source that exposes its publication.
 */
public interface ContentProvider extends Closeable {
	PublicationInfo getContent();
}
