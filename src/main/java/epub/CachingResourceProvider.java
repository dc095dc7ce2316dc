/*
 * Wraps another ResourceOpener and, when mode is not 1, rewrites EPUB package (.opf) and HTML or
 * XHTML documents before handing them out, caching the rewritten bytes by path. Package documents
 * are parsed to record which spine items are pre-paginated, in the shared prePaginatedPaths set.
 * Markup documents not in that set get their style blocks blanked, their stylesheet links cut and
 * their glyph-like images sized to the text line. A package must therefore be opened before its
 * content documents for the pre-paginated skip to work. Parsed DOMs are written back as UTF-8 by
 * serializeDocument, while other paths, and every path when mode is 1, come straight from the
 * source.
 */
package epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.dialog.MessagingUtils;
import app.reader.page.ImageInfo;
import app.reader.page.ViewerLruCache;
import paths.BookPaths;

import com.talbeza.bookreader.NativeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class CachingResourceProvider implements ResourceOpener {
    /**
     * Held as Object and cast back to ResourceOpener at each use.
     */
    public final Object source;

    public CachingResourceProvider(ResourceOpener resourceOpener) {
        this.source = resourceOpener;
    }

    // Serializes as UTF-16, then rewrites the XML declaration to UTF-8 and re-encodes accordingly.
    public static byte[] serializeDocument(Document document) throws TransformerException {
        DOMSource dOMSource = new DOMSource(document);
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer newTransformer = transformerFactory.newTransformer();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        newTransformer.setOutputProperty("encoding", "UTF-16");
        newTransformer.transform(dOMSource, new StreamResult(byteArrayOutputStream));
        try {
            String serialized = byteArrayOutputStream.toString("UTF-16");
            // The pattern matches case-insensitively, so a declaration written as utf-16 is also
            // replaced; if no declaration matches, the text is still encoded as UTF-8 and keeps
            // whatever declaration it had.
            return utf16DeclPattern.matcher(serialized).replaceFirst("$1UTF-8$2").getBytes(StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-16, so this branch is not expected to run.
            throw new IllegalStateException();
        }
    }

    @Override // epub.ResourceOpener
    public final InputStream openResource(String path) throws IOException {
        // The suffix checks are case-sensitive, so a file ending in .XHTML or .OPF passes through
        // untouched.
        boolean endsWith = path.endsWith(".opf");
        boolean transformPackage = endsWith && this.mode != 1;
        boolean transformMarkup = (path.endsWith(".xhtml") || path.endsWith(".html") || path.endsWith(".htm")) && this.mode != 1;
        ResourceOpener resourceOpener = (ResourceOpener) this.source;
        InputStream openResource = resourceOpener.openResource(path);
        // Files of other types are returned as the source's own stream, with no caching.
        if (!transformPackage && !transformMarkup) {
            return openResource;
        }
        ViewerLruCache viewerLruCache = this.byteCache;
        // Cached bytes are keyed by the raw path string, so two spellings of the same file are
        // parsed and cached separately.
        byte[] bArr = (byte[]) viewerLruCache.get(path);
        if (bArr != null) {
            return new ByteArrayInputStream(bArr);
        }
        // Try-with-resources closes the source stream on every outcome; an IOException from
        // parsing is not caught and reaches the caller.
        try (InputStream inputStream = openResource) {
            DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
            // Namespace awareness makes getLocalName return a value in rewriteMarkup; comments are
            // left out of the tree and so out of the output.
            newInstance.setIgnoringComments(true);
            newInstance.setNamespaceAware(true);
            Document parse = newInstance.newDocumentBuilder().parse(inputStream);
            if (transformPackage) {
                registerPrePaginated(path, parse);
            } else {
                rewriteMarkup(path, parse);
            }
            bArr = serializeDocument(parse);
        } catch (ParserConfigurationException | SAXException | OutOfMemoryError | TransformerException ignored) {
            bArr = null;
        }
        if (bArr == null) {
            if (transformMarkup) {
                // A failed markup document is reopened from the source, since the first stream was
                // consumed and closed, and nothing is cached, so the next call tries to parse it
                // again.
                return resourceOpener.openResource(path);
            }
            // A failed package is cached as zero bytes, so later opens return an empty stream
            // without parsing again.
            bArr = new byte[0];
        }
        viewerLruCache.put(path, bArr);
        return new ByteArrayInputStream(bArr);
    }

    public final void registerPrePaginated(String path, Document document) {
        // Callers must not reach this when mode is 1; that case throws IllegalArgumentException.
        if (this.mode == 1) {
            throw new IllegalArgumentException();
        }
        // getElementsByTagName matches qualified names, so a package that prefixes its elements,
        // as in opf:spine, finds no spine and records nothing; more than one spine also records
        // nothing.
        NodeList elementsByTagName = document.getElementsByTagName("spine");
        if (elementsByTagName.getLength() != 1) {
            return;
        }
        boolean prePaginated = false;
        NodeList elementsByTagName2 = document.getElementsByTagName("meta");
        for (int i = 0; i < elementsByTagName2.getLength(); i++) {
            Element element = (Element) elementsByTagName2.item(i);
            // Sets the publication-wide default: a meta with property rendition:layout whose text
            // is exactly pre-paginated, untrimmed, makes every spine item pre-paginated unless the
            // item overrides it.
            if ("rendition:layout".equals(element.getAttribute("property")) && "pre-paginated".equals(element.getTextContent())) {
                prePaginated = true;
                break;
            }
        }
        NodeList elementsByTagName3 = document.getElementsByTagName("item");
        // Maps manifest item id to href; items missing either are skipped, and for a duplicate id
        // the later item wins.
        HashMap hashMap = new HashMap();
        for (int i = 0; i < elementsByTagName3.getLength(); i++) {
            Element element2 = (Element) elementsByTagName3.item(i);
            String attribute = element2.getAttribute("id");
            if (!attribute.isEmpty()) {
                String attribute2 = element2.getAttribute("href");
                if (!attribute2.isEmpty()) {
                    hashMap.put(attribute, attribute2);
                }
            }
        }
        Element element3 = (Element) elementsByTagName.item(0);
        // Mode 2 forces left-to-right page progression; the attribute is written into the DOM, so
        // it reaches the serialized output.
        if (this.mode == 2) {
            element3.setAttribute("page-progression-direction", "ltr");
        }
        NodeList elementsByTagName4 = element3.getElementsByTagName("itemref");
        // Itemrefs are walked from last to first; the order does not change the result, since each
        // one only adds to a set.
        for (int length = elementsByTagName4.getLength() - 1; length >= 0; length--) {
            Element element4 = (Element) elementsByTagName4.item(length);
            String attribute3 = element4.getAttribute("idref");
            if (!attribute3.isEmpty()) {
                String href = (String) hashMap.get(attribute3);
                if (href != null) {
                    boolean itemPrePaginated = prePaginated;
                    // Item properties override the default, and when both tokens appear the later
                    // one wins; for example, with a pre-paginated default and properties
                    // rendition:layout-reflowable, the item is not recorded.
                    for (String property : element4.getAttribute("properties").trim().split("\\s+")) {
                        if ("rendition:layout-reflowable".equals(property)) {
                            itemPrePaginated = false;
                        } else if ("rendition:layout-pre-paginated".equals(property)) {
                            itemPrePaginated = true;
                        }
                    }
                    if (itemPrePaginated) {
                        // Resolving against the package path gives the form that rewriteMarkup
                        // compares content paths with.
                        this.prePaginatedPaths.add(BookPaths.resolvePath(path, href, true));
                    }
                }
            }
        }
    }

    public final void rewriteMarkup(String path, Document document) {
        if (this.mode == 1) {
            throw new IllegalArgumentException();
        }
        String name = new File(path).getName();
        // The document's own file name resolved against its path gives the same form
        // registerPrePaginated stored, so pre-paginated pages are left as parsed; this works only
        // if the package was processed first.
        if (this.prePaginatedPaths.contains(BookPaths.resolvePath(path, name, true))) {
            return;
        }
        Node documentElement = document.getDocumentElement();
        if (documentElement != null) {
            String localName = documentElement.getLocalName();
            if (localName == null) {
                localName = documentElement.getNodeName();
            }
            // Only documents whose root element is html, in any letter case, are rewritten.
            if (!"html".equalsIgnoreCase(localName)) {
                documentElement = null;
            }
        } else {
            documentElement = null;
        }
        if (documentElement == null) {
            return;
        }
        NodeList elementsByTagName = document.getElementsByTagName("style");
        for (int i = 0; i < elementsByTagName.getLength(); i++) {
            NodeList childNodes = elementsByTagName.item(i).getChildNodes();
            for (int j = 0; j < childNodes.getLength(); j++) {
                Node item = childNodes.item(j);
                short nodeType = item.getNodeType();
                // Node types 3 and 4 are DOM text and CDATA nodes; replacing them with a space
                // empties each style block but keeps the element.
                if (nodeType == 3 || nodeType == 4) {
                    item.setNodeValue(" ");
                }
            }
        }
        NodeList elementsByTagName2 = document.getElementsByTagName("link");
        for (int i = 0; i < elementsByTagName2.getLength(); i++) {
            Element element = (Element) elementsByTagName2.item(i);
            // Any rel containing stylesheet, such as alternate stylesheet, loses both href and
            // rel, so the linked sheet is no longer applied.
            if (element.getAttribute("rel").toLowerCase(Locale.ROOT).contains("stylesheet")) {
                element.removeAttribute("href");
                element.removeAttribute("rel");
            }
        }
        // Scores each image as a possible inline glyph (gaiji); positive scores get sized like text.
        NodeList elementsByTagName3 = document.getElementsByTagName("img");
        for (int i = 0; i < elementsByTagName3.getLength(); i++) {
            Element element2 = (Element) elementsByTagName3.item(i);
            String attribute;
            int score;
            // Elements without a src score 0 and are left alone.
            if ("img".equalsIgnoreCase(element2.getTagName()) && !(attribute = element2.getAttribute("src")).isEmpty()) {
                String attribute2 = element2.getAttribute("class");
                if (!attribute2.isEmpty()) {
                    String lowerCase = attribute2.toLowerCase(Locale.ROOT);
                    // Padding with spaces and turning tabs, newlines, returns and form feeds into
                    // spaces lets the checks below find gaiji or glyph as whole class tokens,
                    // first and last included.
                    attribute2 = " " + lowerCase.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ').replace('\f', ' ') + " ";
                }
                // Starting score from hints: class token gaiji 3, class token glyph 2, gaiji in
                // src or class with no letter on either side 2, glyph likewise 1, else 0. For
                // example, src images/gaiji_01.png with no class scores 2, since the underscore is
                // not a letter.
                score = attribute2.contains(" gaiji ") ? 3 : attribute2.contains(" glyph ") ? 2 : gaijiPattern.matcher(attribute.toLowerCase(Locale.ROOT) + attribute2).find() ? 2 : glyphPattern.matcher(attribute.toLowerCase(Locale.ROOT) + attribute2).find() ? 1 : 0;
                String attribute3 = element2.getAttribute("style");
                if (!attribute3.isEmpty()) {
                    for (String declaration : attribute3.split(";")) {
                        // 58 is the colon; a colon before index 7 leaves too little room for a
                        // property named display, so such declarations are skipped.
                        int indexOf = declaration.indexOf(58);
                        if (indexOf >= 7) {
                            String trim = declaration.substring(0, indexOf).trim();
                            Locale locale = Locale.ROOT;
                            if ("display".equals(trim.toLowerCase(locale))) {
                                String lowerCase2 = declaration.substring(indexOf + 1).trim().toLowerCase(locale);
                                // A display value of block, alone or followed by whitespace or !,
                                // as in block !important, takes 2 off the score and ends the scan;
                                // values such as block-level or inline-block do not.
                                if (lowerCase2.startsWith("block")) {
                                    if (lowerCase2.length() == 5) {
                                        score -= 2;
                                        break;
                                    }
                                    char charAt = lowerCase2.charAt(5);
                                    if (charAt == '\t' || charAt == '\n' || charAt == '\r' || charAt == '\f' || charAt == ' ' || lowerCase2.charAt(5) == '!') {
                                        score -= 2;
                                        break;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        }
                    }
                }
                String imagePath = BookPaths.resolvePath(path, attribute, true);
                ImageInfo imageMetadata;
                try (InputStream boundsStream = ((ResourceOpener) this.source).openResource(imagePath)) {
                    BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                    boundsOptions.inJustDecodeBounds = true;
                    // With inJustDecodeBounds only the header is read: width, height and MIME type
                    // are filled in and no pixels are allocated; a null MIME type means the image
                    // could not be decoded.
                    BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
                    String outMimeType = boundsOptions.outMimeType;
                    imageMetadata = outMimeType == null ? null : new ImageInfo(boundsOptions.outWidth, boundsOptions.outHeight, outMimeType);
                } catch (IOException ignored) {
                    imageMetadata = null;
                }
                if (imageMetadata != null) {
                    int height = imageMetadata.height;
                    int width = imageMetadata.width;
                    if (width > 0 && height > 0) {
                        // Width at most 256, height at most 256 and a short-to-long side ratio of
                        // at least 0.9 each add 1, otherwise subtract 1. A 32x32 image with class
                        // gaiji scores 3+1+1+1 = 6; an 800x600 image with no hints scores 0-1-1-1
                        // = -3.
                        score = score + (width <= 256 ? 1 : -1) + (height <= 256 ? 1 : -1) + (((float) Math.min(width, height)) / ((float) Math.max(width, height)) >= 0.9f ? 1 : -1);
                        // A score of exactly 0 is a tie, as for src glyph.png at 200x400: 1+1-1-1
                        // = 0. For GIF, PNG or WebP the image is then decoded, downsampled toward
                        // 128x128, and NativeUtils.a on the bitmap decides whether it gets one
                        // more point.
                        if (score == 0) {
                            for (int typeIndex = 0; typeIndex < 3; typeIndex++) {
                                if (supportedImageTypes[typeIndex].equals(imageMetadata.mimeType)) {
                                    int calculateInSampleSize = MessagingUtils.calculateInSampleSize(width, height, 128, 128);
                                    Bitmap decodeStream;
                                    try (InputStream inputStream = ((ResourceOpener) this.source).openResource(imagePath)) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        options.inSampleSize = calculateInSampleSize;
                                        decodeStream = BitmapFactory.decodeStream(inputStream, null, options);
                                    } catch (IOException | OutOfMemoryError ignored) {
                                        decodeStream = null;
                                    }
                                    if (decodeStream != null && NativeUtils.a(decodeStream)) {
                                        score++;
                                    }
                                    // Stops at the first matching type, since the three MIME types
                                    // are distinct.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                score = 0;
            }
            // Only positive scores change the element; the existing style is kept and a semicolon
            // added if missing, so margin:0 becomes margin:0;width: auto; height: 1em;
            // vertical-align: text-bottom;. The appended declarations come last, so they override
            // earlier ones for the same property unless those are !important.
            if (score > 0) {
                String trim2 = element2.getAttribute("style").trim();
                StringBuilder styleBuilder = new StringBuilder(trim2);
                if (!trim2.isEmpty() && !trim2.endsWith(";")) {
                    styleBuilder.append(';');
                }
                styleBuilder.append("width: auto; height: 1em; vertical-align: text-bottom;");
                element2.setAttribute("style", styleBuilder.toString());
            }
        }
    }

    /**
     * Flags 34 combine CASE_INSENSITIVE and DOTALL; groups 1 and 2 keep everything around the
     * encoding value, so replaceFirst swaps only UTF-16.
     */
    public static final Pattern utf16DeclPattern = Pattern.compile("(<\\?xml\\s+[^>]*?encoding\\s*=\\s*['\"])UTF-16(['\"][^>]*?\\?>)", 34);
    /**
     * The tie-break loop reads exactly these three entries.
     */
    public static final String[] supportedImageTypes = {"image/gif", "image/png", "image/webp"};
    /**
     * The lookarounds forbid a lowercase letter on either side, so glyphs does not match but
     * glyph-1 does; inputs are lowercased first.
     */
    public static final Pattern glyphPattern = Pattern.compile("(?<![a-z])glyph(?![a-z])");
    public static final Pattern gaijiPattern = Pattern.compile("(?<![a-z])gaiji(?![a-z])");
    /**
     * Holds the rewritten bytes per path; each hit wraps the same array in a new stream.
     */
    public final ViewerLruCache byteCache = new ViewerLruCache(2097152, 1);
    /**
     * Filled by registerPrePaginated and read by rewriteMarkup; the synchronized wrapper locks
     * each add and contains call.
     */
    public final Set prePaginatedPaths = Collections.synchronizedSet(new HashSet());
    /**
     * Mode 1 turns off all rewriting; mode 2 also forces left-to-right page progression.
     */
    public final int mode = 1;
}
