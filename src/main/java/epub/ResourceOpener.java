/*
 * Opens a named resource within a publication as a stream.
 */
package epub;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceOpener {
    InputStream openResource(String path) throws IOException;
}
