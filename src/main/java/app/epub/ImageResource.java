/*
 * Works out, for one book resource (an XHTML page, an SVG, a PDF or a raster image), which image
 * it shows, and builds a description string from the enclosing XHTML page URL, that image URL, a
 * PDF URL and a viewport size. describe drives the work: findImage searches the resource and then
 * its parent chain, and findViewportSize reads a viewport meta tag from the page or from an XHTML
 * ancestor. Every lookup opens its target through openXml on the source renderer and scans it with
 * an XmlPullParser. describe keeps non-retryable outcomes in the cachedDescription and error
 * fields, so a later call returns or rethrows them without reading anything again. parseLinks
 * separately gathers shapes inside SVG link elements into an AnnotationList.
 */
package app.epub;

import app.work.WorkUtils;

import android.net.Uri;
import android.text.TextUtils;

import app.reader.page.AnnotationList;

import app.pager.ShapeCollection;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import paths.BookPaths;
import app.error.ResourceException;
import java.io.BufferedReader;
import tiles.Size;

public final class ImageResource {
    public final String baseUrl;
    public final String mimeType;
    public final String title;
    /**
     * Enclosing resource; every walk up this chain stops at null or when it comes back to this
     * same instance.
     */
    public ImageResource parent;
    public final AbstractPdfRenderer source;
    public AnnotationList linkList;
    /**
     * Written by describe only when ResourceException.isRetryable rejects the final result code;
     * once set, describe returns it without opening any resource.
     */
    public String cachedDescription;
    /**
     * Non-retryable failure kept by describe and rethrown at the start of every later call, before
     * the cached description is checked.
     */
    public ResourceException error;
    /**
     * Tokens of the properties argument split on single spaces, or null when none was given; "a
     * b" gives {"a", "", "b"}.
     */
    public final String[] properties;

    public ImageResource(final AbstractPdfRenderer source, final String base, final String title, final String href, final String mimeType, final String properties) {
        this.source = source;
        this.baseUrl = BookPaths.resolvePath(base, href, true);
        this.title = title;
        this.mimeType = mimeType;
        String[] split;
        if (properties != null) {
            split = properties.split(" ");
        } else {
            split = null;
        }
        this.properties = split;
    }

    /**
     * Reads comma-separated key=value entries such as "width=600, height=800", giving 600x800.
     * Keys match by prefix, so "widths=5" also sets the width. Null content, an entry without "="
     * or a non-numeric value throws a RuntimeException that ends parsing, and the values read
     * before it are kept.
     */
    public static Size parseViewportContent(final String content) {
        int width = 0;
        int height = 0;
        try {
            final String[] split = content.split(",");
            for (int length = split.length, i = 0; i < length; ++i) {
                final String trim = split[i].trim();
                if (trim.startsWith("width")) {
                    // The limit of 2 keeps everything after the first "=", so "width=12=3" yields
                    // "12=3", which fails to parse and ends the loop.
                    width = Integer.parseInt(trim.split("=", 2)[1].trim());
                }
                else if (trim.startsWith("height")) {
                    height = Integer.parseInt(trim.split("=", 2)[1].trim());
                }
            }
        }
        catch (RuntimeException ex) {
            // malformed content keeps the values parsed so far
        }
        // Both sides must be positive: "width=600" alone, or a zero height, gives null.
        if (width > 0 && height > 0) {
            return new Size(width, height);
        }
        return null;
    }

    /**
     * For an XHTML page, tries three things in order and returns the first hit: an SVG image
     * element in the page, then an image inside the SVG named by an object element, then the first
     * img src. An image/svg+xml resource is searched for its SVG image. Any other image type is
     * its own URL, and every remaining type gives null. Checked exceptions escape through
     * sneakyThrow, so callers must catch Exception.
     */
    public final String findImage(final ImageResource imageResource) {
        try {
            final String mimeType = imageResource.mimeType;
            final String baseUrl = imageResource.baseUrl;
            if (imageResource.isXhtml()) {
                final String svgImage = this.findSvgImage(baseUrl);
                if (svgImage != null) {
                    return svgImage;
                }
                final String svgObject = this.findSvgObject(baseUrl);
                if (svgObject != null) {
                    // The object's data URL is opened as a separate document and searched for its
                    // own SVG image element.
                    final String objectImage = this.findSvgImage(svgObject);
                    if (objectImage != null) {
                        return objectImage;
                    }
                }
                try (BufferedReader reader = this.openXml(baseUrl)) {
                    final XmlPullParser xmlPullParser = WorkUtils.createXmlPullParser(reader);
                    // With namespace processing off, getName returns the raw qualified name, so a
                    // prefixed tag such as xhtml:img does not equal "img".
                    xmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                    // In XmlPullParser, 1 is END_DOCUMENT and 2 is START_TAG.
                    for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                        if (eventType == 2 && "img".equalsIgnoreCase(xmlPullParser.getName())) {
                            final String attributeValue = xmlPullParser.getAttributeValue((String)null, "src");
                            if (attributeValue != null && !attributeValue.isEmpty()) {
                                // The first img with a non-empty src wins, and it is resolved
                                // against the page's own URL.
                                return BookPaths.resolvePath(baseUrl, attributeValue, true);
                            }
                        }
                    }
                }
                return null;
            }
            else {
                // Only the exact type image/svg+xml is parsed as SVG; other types that contain
                // "svg" fall through to null.
                if (mimeType == null || !mimeType.equals("image/svg+xml")) {
                    if (mimeType != null && mimeType.startsWith("image/") && !mimeType.contains("svg")) {
                        return baseUrl;
                    }
                    return null;
                }
                return this.findSvgImage(baseUrl);
            }
        }
        catch (Exception ex) {
            // checked exceptions pass through undeclared
            throw sneakyThrow(ex);
        }
    }

    /**
     * Counts an image element only while an svg start tag has been seen and its end tag has not.
     * Only an href in the XLink namespace is read. RuntimeExceptions during parsing give null, but
     * a failure to open the resource arrives from openXml as a ResourceException and propagates.
     */
    public final String findSvgImage(final String url) throws ResourceException, IOException, XmlPullParserException {
        try {
            try (BufferedReader bomAwareReader = this.openXml(url)) {
                final XmlPullParser xmlPullParser = WorkUtils.createXmlPullParser(bomAwareReader);
                boolean insideSvg = false;
                for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                    if (eventType == 2) {
                        if (insideSvg && xmlPullParser.getName().equalsIgnoreCase("image")) {
                            final String attributeValue = xmlPullParser.getAttributeValue("http://www.w3.org/1999/xlink", "href");
                            if (attributeValue != null && !attributeValue.isEmpty()) {
                                return BookPaths.resolvePath(url, attributeValue, true);
                            }
                        }
                        else if (xmlPullParser.getName().equalsIgnoreCase("svg")) {
                            insideSvg = true;
                        }
                    }
                    else if (eventType == 3 && xmlPullParser.getName().equalsIgnoreCase("svg")) {
                        insideSvg = false;
                    }
                }
                return null;
            }
        }
        catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Returns the data URL of the first object element whose type is exactly image/svg+xml and
     * whose data is non-empty, resolved against the given URL.
     */
    public final String findSvgObject(final String url) throws ResourceException, IOException, XmlPullParserException {
        try (BufferedReader bomAwareReader = this.openXml(url)) {
            final XmlPullParser xmlPullParser = WorkUtils.createXmlPullParser(bomAwareReader);
            xmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                if (eventType == 2 && "object".equalsIgnoreCase(xmlPullParser.getName()) && "image/svg+xml".equals(xmlPullParser.getAttributeValue((String)null, "type"))) {
                    final String attributeValue = xmlPullParser.getAttributeValue((String)null, "data");
                    if (attributeValue != null && attributeValue.length() > 0) {
                        return BookPaths.resolvePath(url, attributeValue, true);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Builds a description such as "//XHTML:p.xhtml//IMAGE:a.png//VIEWPORT_SIZE:600,800". Image
     * errors and viewport errors are merged into one result code, which decides whether the
     * outcome is cached. When neither an image nor a PDF URL is found, it throws a
     * ResourceException, and the exception is remembered only if its code is not retryable.
     */
    public final String describe() throws ResourceException {
        final ResourceException error = this.error;
        if (error != null) {
            throw sneakyThrow(error);
        }
        final String cachedDescription = this.cachedDescription;
        if (cachedDescription != null) {
            return cachedDescription;
        }
        final String mimeType = this.mimeType;
        String xhtmlUrl = this.baseUrl;
        String pdfUrl;
        // pdfUrl is the resource's own URL, and only when the resource itself is a PDF.
        if (mimeType != null && mimeType.equals("application/pdf")) {
            pdfUrl = xhtmlUrl;
        }
        else {
            pdfUrl = null;
        }
        String imageUrl;
        int imageErrorCode;
        try {
            imageUrl = this.findImage(this);
            if (imageUrl == null) {
                // Ancestors are tried nearest first; the first exception ends the whole search and
                // lands in the catch below.
                for (ImageResource ancestor = this.parent; ancestor != null && ancestor != this; ancestor = ancestor.parent) {
                    imageUrl = this.findImage(ancestor);
                    if (imageUrl != null) {
                        break;
                    }
                }
            }
            imageErrorCode = 0;
        }
        catch (Exception ex) {
            imageUrl = null;
            if (ex instanceof IOException) {
                imageErrorCode = 1501;
            }
            else if (ex instanceof XmlPullParserException) {
                imageErrorCode = 3100;
            }
            else if (ex instanceof ResourceException) {
                imageErrorCode = ((ResourceException)ex).code;
            }
            else {
                throw sneakyThrow(ex);
            }
        }
        Size viewportSize = null;
        int resultCode;
        final ImageResource parent = this.parent;
        final boolean isPdf = mimeType != null && mimeType.equals("application/pdf");
        final boolean isRasterImage = mimeType != null && mimeType.startsWith("image/") && !mimeType.contains("svg");
        // the viewport is read for an XHTML page, and for PDFs and raster images embedded in one
        if (this.isXhtml() || (isPdf || isRasterImage) && parent != null && parent.isXhtml()) {
            try {
                viewportSize = this.findViewportSize();
                resultCode = imageErrorCode;
            }
            catch (Exception ex) {
                if (ex instanceof IOException) {
                    // A read failure while finding the viewport discards both URLs, so describe
                    // fails below with 1501 even when an image was found.
                    pdfUrl = null;
                    imageUrl = null;
                    resultCode = 1501;
                }
                else if (ex instanceof XmlPullParserException) {
                    // A parse error keeps an earlier image error code and uses 3100 only when
                    // there was none.
                    resultCode = imageErrorCode == 0 ? 3100 : imageErrorCode;
                }
                else if (ex instanceof ResourceException) {
                    final int code = ((ResourceException)ex).code;
                    // The viewport's code wins unless an image error already exists and the new
                    // code is not retryable. For example, an image code of 3100 followed by a
                    // retryable viewport code yields the retryable code, so the failure is not
                    // cached.
                    if (imageErrorCode != 0 && !ResourceException.isRetryable(code)) {
                        resultCode = imageErrorCode;
                    }
                    else {
                        resultCode = code;
                    }
                }
                else {
                    throw sneakyThrow(ex);
                }
            }
        }
        else {
            resultCode = imageErrorCode;
        }
        if (pdfUrl == null && imageUrl == null) {
            // A result code of 0 means nothing threw but no URL was found, and that case becomes
            // code 1010.
            final ResourceException failure = new ResourceException(resultCode == 0 ? 1010 : resultCode, null);
            if (!ResourceException.isRetryable(failure.code)) {
                this.error = failure;
            }
            throw sneakyThrow(failure);
        }
        // xhtmlUrl stays the resource's own URL for an XHTML page; otherwise it becomes the URL of
        // the nearest XHTML ancestor, or null.
        if (!this.isXhtml()) {
            xhtmlUrl = null;
            for (ImageResource ancestor = this.parent; ancestor != null && ancestor != this; ancestor = ancestor.parent) {
                if (ancestor.isXhtml()) {
                    xhtmlUrl = ancestor.baseUrl;
                    break;
                }
            }
        }
        if (imageUrl == null && pdfUrl == null) {
            throw new IllegalStateException();
        }
        final StringBuilder builder = new StringBuilder();
        // Segments always appear in the order XHTML, IMAGE, PDF, VIEWPORT_SIZE, and empty ones are
        // left out.
        if (!TextUtils.isEmpty(xhtmlUrl)) {
            builder.append("//XHTML:");
            builder.append(xhtmlUrl);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            builder.append("//IMAGE:");
            builder.append(imageUrl);
        }
        if (!TextUtils.isEmpty(pdfUrl)) {
            builder.append("//PDF:");
            builder.append(pdfUrl);
        }
        if (viewportSize != null) {
            builder.append("//VIEWPORT_SIZE:");
            builder.append(viewportSize.width);
            builder.append(',');
            builder.append(viewportSize.height);
        }
        final String description = builder.toString();
        // A successful description can still go uncached when a retryable code was recorded along
        // the way, for example an image found while the viewport lookup failed with a retryable
        // code.
        if (!ResourceException.isRetryable(resultCode)) {
            this.cachedDescription = description;
        }
        return description;
    }

    /**
     * Checks the resource's own page first when it is XHTML, then each XHTML ancestor nearest
     * first. The first viewport that parses is returned. Exceptions from readViewport propagate
     * undeclared.
     */
    public final Size findViewportSize() {
        Size size;
        if (this.isXhtml()) {
            size = this.readViewport(this.baseUrl);
            if (size != null) {
                return size;
            }
        }
        for (ImageResource parent = this.parent; parent != null && parent != this; parent = parent.parent) {
            if (!parent.isXhtml()) {
                continue;
            }
            size = this.readViewport(parent.baseUrl);
            if (size != null) {
                return size;
            }
        }
        return null;
    }

    /**
     * Scanning stops at the first meta tag named viewport even if its content does not parse, so a
     * later valid tag is never reached and the result is null. The tag name match here is
     * case-sensitive.
     */
    public final Size readViewport(final String url) {
        try (BufferedReader bomAwareReader = this.openXml(url)) {
            final XmlPullParser xmlPullParser = WorkUtils.createXmlPullParser(bomAwareReader);
            xmlPullParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            int eventType = xmlPullParser.getEventType();
            while (true) {
                if (eventType == 1) {
                    return null;
                }
                if (eventType == 2 && xmlPullParser.getName().equals("meta") && "viewport".equals(xmlPullParser.getAttributeValue((String)null, "name"))) {
                    return parseViewportContent(xmlPullParser.getAttributeValue((String)null, "content"));
                }
                eventType = xmlPullParser.next();
            }
        }
        catch (Exception ex) {
            // checked exceptions pass through undeclared
            throw sneakyThrow(ex);
        }
    }

    /**
     * A RuntimeException from the source, or a null stream, becomes ResourceException 1010. The
     * caller owns the returned reader and must close it; every caller here does so with
     * try-with-resources.
     */
    public final BufferedReader openXml(final String url) throws ResourceException, IOException {
        InputStream stream;
        try {
            stream = this.source.openStream(url);
        }
        catch (RuntimeException ex) {
            throw new ResourceException(1010, ex);
        }
        if (stream == null) {
            throw new ResourceException(1010, null);
        }
        return WorkUtils.openBomAwareReader(stream);
    }

    public final boolean isXhtml() {
        return this.mimeType != null && this.mimeType.equals("application/xhtml+xml");
    }

    /**
     * Collects, for each SVG a element with a non-empty XLink href, the rect, circle and polygon
     * shapes inside it. A relative href is stored as a path resolved against the URL with flag
     * false, and an absolute one as a parsed Uri. A resource that cannot be opened yields an empty
     * list. IOException propagates, and other parse errors return the links gathered so far.
     */
    public final AnnotationList parseLinks(final String url) throws IOException {
        final AnnotationList linkList = new AnnotationList(1);
        BufferedReader reader;
        try {
            reader = this.openXml(url);
        }
        catch (RuntimeException | ResourceException ex) {
            return linkList;
        }
        try (BufferedReader bomAwareReader = reader) {
            final XmlPullParser xmlPullParser = WorkUtils.createXmlPullParser(bomAwareReader);
            boolean inLink = false;
            boolean inSvg = false;
            ShapeCollection shapeCollection = null;
            for (int eventType = xmlPullParser.getEventType(); eventType != 1; eventType = xmlPullParser.next()) {
                if (eventType == 2) {
                    final String name = xmlPullParser.getName();
                    // Outside a link, the loop only notes an svg start and, once inside svg, an a
                    // start; every other tag is skipped.
                    if (!inLink) {
                        if (inSvg) {
                            if (name.equalsIgnoreCase("a")) {
                                final String attributeValue = xmlPullParser.getAttributeValue("http://www.w3.org/1999/xlink", "href");
                                if (attributeValue != null && !attributeValue.isEmpty()) {
                                    final Uri parse = Uri.parse(attributeValue);
                                    if (parse.isRelative()) {
                                        shapeCollection = new ShapeCollection(null, BookPaths.resolvePath(url, attributeValue, false));
                                    }
                                    else {
                                        shapeCollection = new ShapeCollection(parse, null);
                                    }
                                    // inLink is set only for an a with a non-empty href, so shapes
                                    // under an a without an href are not collected.
                                    inLink = true;
                                }
                            }
                        }
                        else if (name.equalsIgnoreCase("svg")) {
                            inSvg = true;
                        }
                        continue;
                    }
                    float n;
                    try {
                        // IllegalArgumentException, which includes NumberFormatException, drops
                        // only the current shape. The factor passed along is 32 for PDF resources
                        // and 1 for all others.
                        if (name.equalsIgnoreCase("rect")) {
                            final String attributeValue2 = xmlPullParser.getAttributeValue((String)null, "x");
                            final String attributeValue3 = xmlPullParser.getAttributeValue((String)null, "y");
                            final String attributeValue4 = xmlPullParser.getAttributeValue((String)null, "width");
                            final String attributeValue5 = xmlPullParser.getAttributeValue((String)null, "height");
                            if (this.mimeType == null || !this.mimeType.equals("application/pdf")) {
                                n = 1.0f;
                            }
                            else {
                                n = 32.0f;
                            }
                            shapeCollection.addRectFromStrings(attributeValue2, attributeValue3, attributeValue4, attributeValue5, n);
                        }
                        else if (name.equalsIgnoreCase("circle")) {
                            final String attributeValue6 = xmlPullParser.getAttributeValue((String)null, "cx");
                            final String attributeValue7 = xmlPullParser.getAttributeValue((String)null, "cy");
                            final String attributeValue8 = xmlPullParser.getAttributeValue((String)null, "r");
                            if (this.mimeType == null || !this.mimeType.equals("application/pdf")) {
                                n = 1.0f;
                            }
                            else {
                                n = 32.0f;
                            }
                            shapeCollection.addCircle(attributeValue6, attributeValue7, attributeValue8, n);
                        }
                        else if (name.equalsIgnoreCase("polygon")) {
                            final String attributeValue9 = xmlPullParser.getAttributeValue((String)null, "points");
                            if (this.mimeType == null || !this.mimeType.equals("application/pdf")) {
                                n = 1.0f;
                            }
                            else {
                                n = 32.0f;
                            }
                            shapeCollection.addPolygon(n, attributeValue9);
                        }
                    }
                    catch (IllegalArgumentException ex) {
                        // shapes with malformed attributes are skipped
                    }
                }
                else if (eventType == 3) {
                    final String name = xmlPullParser.getName();
                    if (name.equalsIgnoreCase("svg")) {
                        inSvg = false;
                    }
                    else if (name.equalsIgnoreCase("a")) {
                        // A link is added when its a element closes, and only if it holds at least
                        // one shape. A link with no shapes is dropped and replaced at the next a
                        // start.
                        if (shapeCollection != null && shapeCollection.shapes.size() > 0) {
                            linkList.items.add(shapeCollection);
                            shapeCollection = null;
                        }
                        inLink = false;
                    }
                }
            }
        }
        catch (IOException ex) {
            // Read errors are rethrown here so they do not fall into the catch-all below, which
            // would otherwise return a partial list.
            throw ex;
        }
        catch (Exception ex) {
            // unreadable markup yields the links collected so far
        }
        return linkList;
    }

    /**
     * T is inferred as RuntimeException at each call site, so a checked exception can be thrown
     * without a throws clause. The method never returns; its RuntimeException return type lets
     * callers write "throw sneakyThrow(x)" so the compiler sees that the path ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
