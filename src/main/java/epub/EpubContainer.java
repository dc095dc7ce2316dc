/*
 * Reads an EPUB from a provider, a plain zip file or a password-protected zip, and returns its
 * entries as streams. sourceKind selects what source holds: 0 is a provider, 1 a ZipFile and 2 an
 * EncryptedZipReader. openResource, close and getEntrySize each branch on it and treat every value
 * other than 0 and 1 like 2. getContent reads META-INF/container.xml once into rootFiles, then
 * builds and caches a PublicationLoader for the first root file.
 */
package epub;

import app.reader.EncryptedZipReader;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import zip.ZipEntryInfo;

public final class EpubContainer implements PageNavigator, ResourceOpener {
    /**
     * Matches the opening of a link tag whose rel is stylesheet, allowing whitespace around rel,
     * the equals sign and the quoted value.
     */
    public static final Pattern styleSheetPattern = Pattern.compile("<link\\s+rel\\s*=\\s*\\\"\\s*stylesheet\\s*\\\"", 32);
    /**
     * Same match for rel="alternate stylesheet", with alternate captured as group 1.
     */
    public static final Pattern alternateStyleSheetPattern = Pattern.compile("<link\\s+rel\\s*=\\s*\\\"\\s*(alternate)\\s+stylesheet\\s*\\\"", 32);
    public final CachingResourceProvider reader;
    /**
     * Null until reset runs. reset assigns an empty list before parsing, so a failed parse leaves
     * it empty and is not retried.
     */
    public ArrayList rootFiles = null;
    public boolean loaded = false;
    public int spreadMode = 2;
    // Set from the package document's page progression when it is first read.
    public WritingMode writingMode = WritingMode.LEFT_TO_RIGHT;
    public int sourceType = 1;
    public int sourceKind;
    public Closeable source;

    public EpubContainer(EpubProviderBase provider) {
        this.reader = new CachingResourceProvider(this);
        this.sourceKind = 0;
        this.source = provider;
    }

    public EpubContainer(String path, String password) throws IOException {
        this.reader = new CachingResourceProvider(this);
        this.sourceKind = 2;
        this.source = new EncryptedZipReader(path, password);
    }

    public EpubContainer(String path) throws IOException {
        this.reader = new CachingResourceProvider(this);
        this.sourceKind = 1;
        this.source = new ZipFile(new File(path));
    }

    public EpubContainer() {
        this.reader = new CachingResourceProvider(this);
    }

    /**
     * SAX and IO errors, including a missing container.xml, are dropped and leave rootFiles as far
     * as parsing got. Only a parser configuration failure escapes, as an Error.
     */
    private void reset() {
        if (this.rootFiles == null) {
            this.rootFiles = new ArrayList();
            try (InputStream stream = openResource("META-INF/container.xml")) {
                ContainerXmlHandler containerXmlHandler = new ContainerXmlHandler(this);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                // Never load external entities referenced by the document
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                SAXParser parser = factory.newSAXParser();
                // The same handler also receives lexical events such as comments and CDATA bounds.
                parser.getXMLReader().setProperty("http://xml.org/sax/properties/lexical-handler", containerXmlHandler);
                parser.parse(stream, containerXmlHandler);
            } catch (SAXException e) {
            } catch (ParserConfigurationException e) {
                throw new Error(e);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public final InputStream openResource(String path) throws IOException {
        // Kind 0 delegates to the provider, kind 1 reads the ZipFile directly, and any other kind
        // goes through the encrypted reader.
        int kind = this.sourceKind;
        if (kind == 0) {
            return ((EpubProviderBase) this.source).openResource(path);
        }
        if (kind != 1) {
            return ((EncryptedZipReader) this.source).openEntry(path);
        }
        ZipFile zipFile = (ZipFile) this.source;
        ZipEntry entry = zipFile.getEntry(path);
        // A missing zip entry surfaces as an IOException naming the path.
        if (entry == null) {
            throw new IOException(path + " is not found.");
        }
        return zipFile.getInputStream(entry);
    }

    @Override
    public final void close() throws IOException {
        int kind = this.sourceKind;
        // A provider source stays open here; only the two zip sources are closed.
        if (kind != 0) {
            if (kind != 1) {
                ((EncryptedZipReader) this.source).close();
            } else {
                ((ZipFile) this.source).close();
            }
        }
    }

    /**
     * Returns the entry's size, or -1 for an absent entry; ZipEntry.getSize also gives -1 when the
     * size is unknown. Provider sources throw UnsupportedOperationException.
     */
    public final long getEntrySize(String path) {
        int kind = this.sourceKind;
        if (kind == 0) {
            throw new UnsupportedOperationException();
        } else if (kind != 1) {
            ZipEntryInfo header = ((EncryptedZipReader) this.source).zipFile.findEntry(path);
            if (header != null) {
                return header.size;
            }
            return -1L;
        } else {
            ZipEntry entry = ((ZipFile) this.source).getEntry(path);
            if (entry == null) {
                return -1L;
            }
            return entry.getSize();
        }
    }

    @Override
    public final PublicationLoader getContent() {
        if (this.rootFiles == null) {
            reset();
        }
        // Only the first root file is used.
        if (!this.rootFiles.isEmpty()) {
            try {
                RootFile rootFile = (RootFile) this.rootFiles.get(0);
                // The loader is built once and kept on the root file. The writing mode switches to
                // right-to-left only on that build and is never set back.
                if (rootFile.loader == null) {
                    rootFile.loader = new PublicationLoader(rootFile.container.reader, rootFile.fullPath);
                    if (rootFile.loader.getWritingMode() == WritingMode.RIGHT_TO_LEFT) {
                        this.writingMode = WritingMode.RIGHT_TO_LEFT;
                    }
                }
                return rootFile.loader;
            } catch (Exception e) {
                // The loader throws FileNotFoundException undeclared for a root path that is no
                // relative path; a later call tries again.
                return null;
            }
        }
        return null;
    }

    @Override
    public final void setMode(int mode) {
        this.spreadMode = mode;
    }
}
