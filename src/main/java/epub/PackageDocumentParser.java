/*
 * Runs SAX over a package document inside the constructor. A root handler holds a list of four
 * handlers, and each of them receives this parser. Property names are resolved to full IRIs
 * against a table of known prefixes, and unprefixed names take the package vocabulary.
 * hasProperty, getPrefixedValue and findDocumentItem query that resolution and the parsed items
 * afterwards. The input stream is closed when the constructor ends, whether parsing succeeded or
 * not.
 */
package epub;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class PackageDocumentParser {
    private static final String OPF_NAMESPACE = "http://idpf.org/epub/vocab/package/#";
    public final int maxDepth;
    public final int minDepth;
    public String[] titles = new String[0];
    public String[] authors = new String[0];
    public String[] guideProperties = new String[0];
    public MetadataHandler metadataHandler = null;
    public ManifestEntry itemHandler = null;
    public WritingMode writingModeValue = null;
    public int fontSizeLevel = 4;
    public int layoutCount = 1;
    public int columnCount = 1;
    public int marginLevel = 1;
    public int lineLevel = 1;
    public int parseState = 0;
    /** rendition:flow: 1 scrolled-continuous, 2 scrolled-doc, 3 paginated, 4 auto, 0 not given. */
    public int spread = 0;
    public int scrollMode = 0;
    /** Meta values by property, or by name for EPUB 2 metas. */
    public final HashMap loaded = new HashMap();
    public final HashMap prefixes = new HashMap();
    public final HashMap itemsById = new HashMap();
    public final ArrayList spineItems = new ArrayList();
    public final HashMap refinements = new HashMap();

    public PackageDocumentParser(InputStream inputStream) throws IOException {
        this.maxDepth = 4;
        this.minDepth = 1;
        // Known prefixes mapped to vocabulary IRIs; resolveName returns null for any prefix
        // missing from this map.
        this.prefixes.put("dcterms", "http://purl.org/dc/terms/");
        this.prefixes.put("epubsc", "http://idpf.org/epub/vocab/sc/#");
        this.prefixes.put("marc", "http://id.loc.gov/vocabulary/");
        this.prefixes.put("media", "http://www.idpf.org/epub/vocab/overlays/#");
        this.prefixes.put("onix", "http://www.editeur.org/ONIX/book/codelists/current.html#");
        this.prefixes.put("rendition", "http://www.idpf.org/vocab/rendition/#");
        this.prefixes.put("schema", "http://schema.org/");
        this.prefixes.put("xsd", "http://www.w3.org/2001/XMLSchema#");
        this.prefixes.put("access", "http://www.access-company.com/2012/layout#");
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Never load external entities referenced by the document
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser parser = factory.newSAXParser();
            SaxHandlerBase rootHandler = new SaxHandlerBase();
            ArrayList handlers = new ArrayList();
            rootHandler.handlers = handlers;
            handlers.add(new SaxHandlerBase(this));
            handlers.add(new SaxMetaHandler(this));
            handlers.add(new SaxItemHandler(this));
            handlers.add(new SaxSpineHandler(this));
            parser.parse(inputStream, rootHandler);
        } catch (ParserConfigurationException e) {
            throw new Error(e);
        } catch (SAXException e) {
            // a malformed package document leaves whatever was parsed so far
        } finally {
            inputStream.close();
        }
    }

    /**
     * Only JPEG, PNG, GIF and SVG count as images; null gives false.
     */
    public static boolean isImage(String s) {
        return "image/jpeg".equals(s) || "image/png".equals(s) || "image/gif".equals(s) || "image/svg+xml".equals(s);
    }

    public final String resolveName(String name) {
        String namespace;
        int indexOf = name.indexOf(58);
        if (indexOf < 0) {
            namespace = OPF_NAMESPACE;
        } else {
            namespace = (String) this.prefixes.get(name.substring(0, indexOf));
        }
        if (namespace == null) {
            return null;
        }
        int colonIndex = name.indexOf(58);
        if (colonIndex >= 0) {
            name = name.substring(colonIndex + 1);
        }
        return namespace + name;
    }

    /**
     * Splits the whitespace-separated list and compares each resolved token with name, which must
     * be a full IRI. Tokens with unknown prefixes are skipped, and null properties gives false.
     */
    public final boolean hasProperty(String name, String properties) {
        if (properties != null) {
            for (String property : properties.split("\\s+")) {
                String resolved = resolveName(property);
                if (resolved != null && resolved.contentEquals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Follows the fallback chain from id and returns the first item whose media type is XHTML,
     * DTBook, OEB 1 document, PDF or an image. The visited set stops cycles: for a self-fallback,
     * the chain ends after one check. For example, a CSS item falling back to a PNG item returns
     * the PNG item.
     */
    public final ManifestEntry findDocumentItem(String id) {
        HashSet visited = new HashSet();
        visited.add(id);
        HashMap items = this.itemsById;
        ManifestEntry entry = (ManifestEntry) items.get(id);
        // Follow the fallback chain until a displayable item is found
        while (entry != null) {
            ManifestEntry next = null;
            String fallbackId = entry.fallback;
            if (fallbackId != null && !visited.contains(fallbackId)) {
                next = (ManifestEntry) items.get(fallbackId);
                visited.add(fallbackId);
            }
            String mediaType = entry.mediaType;
            if ("application/xhtml+xml".equals(mediaType) || "application/x-dtbook+xml".equals(mediaType) || "text/x-oeb1-document".equals(mediaType) || "application/pdf".equals(mediaType) || isImage(mediaType)) {
                return entry;
            }
            entry = next;
        }
        return null;
    }

    public final String getPrefixedValue(String prefix, String properties) {
        String start = prefix.concat("-");
        if (properties != null) {
            for (String property : properties.split("\\s+")) {
                String resolved = resolveName(property);
                if (resolved != null && resolved.startsWith(start)) {
                    return resolved.substring(start.length());
                }
            }
        }
        return null;
    }
}
