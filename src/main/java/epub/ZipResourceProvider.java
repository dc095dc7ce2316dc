/*
 * Serves publication resources from the entries of a ZIP file opened at construction.
 */
package epub;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceProvider extends EpubProviderBase {
    public final ZipFile zipFile;

    public ZipResourceProvider(File file) throws IOException {
        this.zipFile = new ZipFile(file);
    }

    @Override // epub.ResourceOpener
    public final InputStream openResource(String path) throws IOException {
        ZipFile zipFile = this.zipFile;
        ZipEntry entry = zipFile.getEntry(path);
        // A missing entry fails with an IOException naming the path rather than returning null.
        if (entry == null) {
            throw new IOException(path + " is not found.");
        }
        return zipFile.getInputStream(entry);
    }

    @Override // epub.EpubProviderBase
    public final void close() throws IOException {
        // The base class is closed before the archive; closing the ZipFile also closes streams
        // already returned by openResource.
        super.close();
        this.zipFile.close();
    }
}
