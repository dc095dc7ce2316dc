package epub;

import app.reader.EncryptedZipReader;

import java.io.IOException;
import java.io.InputStream;

/** An image list read from a zip archive: its image entries in name order are the pages. */
public final class ZipArchiveProvider extends ArchiveEpubProvider {
    public final EncryptedZipReader reader;

    public ZipArchiveProvider(EncryptedZipReader reader) {
        super(reader.listEntries(null));
        this.reader = reader;
    }

    @Override
    public InputStream openResource(String path) throws IOException {
        return this.reader.openEntry(path);
    }

    @Override
    public PublicationInfo getContent() {
        return null;
    }

    @Override
    public void close() throws IOException {
        super.close();
        this.reader.close();
    }
}
