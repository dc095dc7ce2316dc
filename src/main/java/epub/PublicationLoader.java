/*
 * Answers publication queries by parsing the package document, found at a relative root path,
 * through a ResourceOpener. ensureLoaded loads that package lazily and makes a single attempt;
 * queries return null or an empty array if it failed. getSpine reads the navigation document named
 * by the package and returns the entries of its toc nav. getSpineItems builds PageRefs from the
 * package spine, dropping items with no matching manifest entry, and hrefs are resolved against
 * the root path by resolveHref.
 */
package epub;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class PublicationLoader implements PublicationInfo {
    /**
     * Set on the first ensureLoaded call whether or not loading worked.
     */
    public boolean loaded = false;
    public PackageDocumentParser packageDoc;
    public List navDoc;
    public URI rootUri;
    public final URI rootPath;
    public final ResourceOpener provider;

    public PublicationLoader(ResourceOpener resourceOpener, String path) {
        try {
            this.provider = resourceOpener;
            try {
                URI uri = new URI(path);
                // A path that is not a valid relative URI, such as /content.opf or
                // content.opf#top, becomes a FileNotFoundException whose cause is the
                // URISyntaxException.
                if (isValidRelativePath(uri)) {
                    this.rootPath = uri;
                    return;
                }
                throw new URISyntaxException(path, "Root file path must be a relative path");
            } catch (URISyntaxException e) {
                FileNotFoundException fileNotFoundException = new FileNotFoundException();
                fileNotFoundException.initCause(e);
                throw fileNotFoundException;
            }
        } catch (Throwable t) {
            // sneakyThrow lets the checked FileNotFoundException leave a constructor that declares
            // no exceptions.
            throw sneakyThrow(t);
        }
    }

    public static boolean isValidRelativePath(URI uri) {
        // Null is rejected too, so the result of resolveHref can be passed straight in.
        return uri != null && !uri.isAbsolute() && uri.getRawAuthority() == null && uri.getRawPath() != null && !uri.getRawPath().startsWith("/") && uri.getRawQuery() == null && uri.getRawFragment() == null;
    }

    public static List unmodifiableCopy(List list) {
        // Null and empty give the shared empty list; otherwise a copy is wrapped, so later changes
        // to the argument do not show.
        return (list == null || list.isEmpty()) ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList(list));
    }

    @Override // epub.PublicationInfo
    public final WritingMode getWritingMode() {
        if (!ensureLoaded()) {
            return null;
        }
        return this.packageDoc.writingModeValue;
    }

    @Override // epub.PublicationInfo
    public final Resource[] getSpine() {
        // Uses the nav whose names include toc; with none, or if loading fails, the result is
        // empty.
        Nav findItemWithProperty = findItemWithProperty("toc");
        return findItemWithProperty != null ? (ResourceItem[]) findItemWithProperty.items.toArray(new ResourceItem[findItemWithProperty.items.size()]) : new ResourceItem[0];
    }

    public final Nav findItemWithProperty(String property) {
        URI uri;
        ManifestEntry manifestEntry;
        // The navigation document is re-read and re-parsed on every call.
        if (ensureLoaded() && (manifestEntry = this.packageDoc.itemHandler) != null) {
            uri = resolveHref(manifestEntry);
        } else {
            uri = null;
        }
        String path = isValidRelativePath(uri) ? uri.getPath() : null;
        Nav[] navArr = new Nav[0];
        if (path != null) {
            List unmodifiableList;
            try (InputStream openResource = this.provider.openResource(path)) {
                HtmlUtil htmlUtil = new HtmlUtil();
                HrefResolver resolver = new HrefResolver(uri);
                InputSource inputSource = new InputSource(openResource);
                ArrayList arrayList = new ArrayList();
                htmlUtil.parser.parse(inputSource, new NavHandler(resolver, arrayList));
                unmodifiableList = Collections.unmodifiableList(arrayList);
            } catch (IOException | SAXException ignored) {
                unmodifiableList = null;
            }
            if (unmodifiableList != null) {
                navArr = new Nav[unmodifiableList.size()];
                unmodifiableList.toArray(navArr);
            }
        }
        for (Nav nav : navArr) {
            String[] names = (String[]) nav.names.toArray(new String[nav.names.size()]);
            for (String name : names) {
                // Names must equal the property exactly, letter case included.
                if (name.contentEquals(property)) {
                    return nav;
                }
            }
        }
        return null;
    }

    public final URI resolveHref(ManifestEntry manifestEntry) {
        URI uri;
        try {
            uri = new URI(manifestEntry.href);
        } catch (URISyntaxException ignored) {
            return null;
        }
        // URI.resolve drops the last segment of the root path: with root OEBPS/content.opf and
        // href text/ch1.xhtml the result is OEBPS/text/ch1.xhtml.
        return this.rootPath.resolve(uri);
    }

    public final PageRef[] getSpineItems() {
        int index = 0;
        if (!ensureLoaded()) {
            return new PageRef[0];
        }
        PackageDocumentParser packageDocumentParser = this.packageDoc;
        ArrayList arrayList = new ArrayList();
        Iterator it = packageDocumentParser.spineItems.iterator();
        while (it.hasNext()) {
            MetadataHandler metadataHandler = (MetadataHandler) it.next();
            // Spine entries whose id matches no document item are dropped in this first pass, so
            // the array below has no gaps.
            if (packageDocumentParser.findDocumentItem(metadataHandler.itemId) != null) {
                arrayList.add(metadataHandler);
            }
        }
        PageRef[] pageRefArr = new PageRef[arrayList.size()];
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            MetadataHandler metadataHandler2 = (MetadataHandler) it2.next();
            PackageDocumentParser packageDoc = this.packageDoc;
            ManifestEntry findDocumentItem = packageDoc.findDocumentItem(metadataHandler2.itemId);
            // The label is the id of the item actually shown, which differs from itemId when the
            // spine item falls back to another manifest item.
            String value = findDocumentItem.id;
            String itemId = metadataHandler2.itemId;
            URI resolveHref = resolveHref(findDocumentItem);
            String path = isValidRelativePath(resolveHref) ? resolveHref.getPath() : null;
            String mediaType = findDocumentItem.mediaType;
            PropertyBag propertyBag = metadataHandler2.properties;
            int nextIndex = index + 1;
            // The third constructor argument grows by 2 per entry: 2, 4, 6 for the first three
            // pages.
            pageRefArr[index] = new PageRef(this, value, nextIndex * 2, itemId, propertyBag);
            index = nextIndex;
        }
        return pageRefArr;
    }

    public final boolean ensureLoaded() {
        if (this.loaded) {
            // After the first call the stored result is reused; a failed load is never retried.
            return this.packageDoc != null;
        }
        this.loaded = true;
        try {
            // Only IOException is absorbed here; any other exception from the parser propagates,
            // with loaded already true.
            this.packageDoc = new PackageDocumentParser(this.provider.openResource(this.rootPath.getPath()));
        } catch (IOException ignored) {
        }
        return this.packageDoc != null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown unchanged and unchecked.
        throw (T) thrown;
    }
}
