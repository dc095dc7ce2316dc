/*
 * Exercises the EPUB package loader against an in-memory container: opener maps archive paths to
 * UTF-8 strings, and book registers a package document, a nav document and an NCX under OEBPS. The
 * tests read metadata and spine from the package, the table of contents, landmarks and page list
 * from the nav, and headings from the NCX through a directly driven SAX parse. They also check
 * href resolution, the archive path helpers and CFI string handling. getSpine works without a
 * prior ensureLoaded call, so the loader parses on first use.
 */
package epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import epub.cfi.EpubCfiUtil;
import paths.BookPaths;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class PublicationLoaderTest {
    /**
     * Two titles, one creator refined as "aut", a scrolled-continuous flow and a name/content
     * meta; the spine reads right to left and lists a stylesheet, a video whose fallback is p2,
     * and a non-linear item. The p2 href keeps a percent-escaped space.
     */
    static final String OPF = "<?xml version='1.0'?>"
        + "<package xmlns='http://www.idpf.org/2007/opf' version='3.0' prefix='my: http://example.com/my#'>"
        + "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
        + "<dc:title>Book</dc:title><dc:title>Sub</dc:title><dc:creator id='c1'>Ann</dc:creator>"
        + "<meta refines='#c1' property='role'>aut</meta>"
        + "<meta property='rendition:flow'>scrolled-continuous</meta>"
        + "<meta name='mediaplayer' content='external'/></metadata>"
        + "<manifest>"
        + "<item id='nav' href='nav.xhtml' media-type='application/xhtml+xml' properties='nav'/>"
        + "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
        + "<item id='p1' href='text/p1.xhtml' media-type='application/xhtml+xml'/>"
        + "<item id='v' href='v.mp4' media-type='video/mp4' fallback='p2'/>"
        + "<item id='p2' href='text/p%202.xhtml' media-type='application/xhtml+xml'/>"
        + "<item id='css' href='s.css' media-type='text/css'/>"
        + "<item id='ad' href='ad.xhtml' media-type='application/xhtml+xml'/>"
        + "</manifest>"
        + "<spine toc='ncx' page-progression-direction='rtl'>"
        + "<itemref idref='p1'/><itemref idref='css'/><itemref idref='v'/><itemref idref='ad' linear='no'/>"
        + "</spine></package>";

    /**
     * The first toc label holds an rt element and a line break, and one entry is nested; the
     * landmarks and a hidden page-list nav follow.
     */
    static final String NAV = "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:epub='http://www.idpf.org/2007/ops'><body>"
        + "<nav epub:type='toc'><h1>Contents</h1><ol>"
        + "<li><a href='text/p1.xhtml'>Part <rt>ruby</rt>\n 1</a><ol><li><a href='text/p1.xhtml#s2'>Sec</a></li></ol></li>"
        + "<li><a href='text/p%202.xhtml'>Part 2</a></li></ol></nav>"
        + "<nav epub:type='landmarks'><ol><li><a epub:type='bodymatter' href='text/p1.xhtml'>Start</a></li></ol></nav>"
        + "<nav epub:type='page-list' hidden=''><ol><li><a href='text/p1.xhtml#pg1'>1</a></li></ol></nav>"
        + "</body></html>";

    /**
     * Nested navPoints give depths; the first label is padded with spaces.
     */
    static final String NCX = "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'>"
        + "<docTitle><text>Book</text></docTitle><navMap>"
        + "<navPoint id='a' playOrder='1'><navLabel><text> One </text></navLabel><content src='text/p1.xhtml'/>"
        + "<navPoint id='b' playOrder='2'><navLabel><text>Two</text></navLabel><content src='text/p1.xhtml#b'/></navPoint>"
        + "</navPoint>"
        + "<navPoint id='c' playOrder='3'><navLabel><text>Three</text></navLabel><content src='text/p%202.xhtml'/></navPoint>"
        + "</navMap></ncx>";

    /**
     * Paths not in the map throw FileNotFoundException; each call returns a new stream over the
     * text.
     */
    static ResourceOpener opener(final Map<String, String> files) {
        return new ResourceOpener() {
            @Override
            public InputStream openResource(String path) throws FileNotFoundException {
                String text = files.get(path);
                if (text == null) {
                    throw new FileNotFoundException(path);
                }
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /**
     * Only the three documents the loader parses are registered; no content page exists in the
     * map.
     */
    static PublicationLoader book() {
        Map<String, String> files = new HashMap<>();
        files.put("OEBPS/content.opf", OPF);
        files.put("OEBPS/nav.xhtml", NAV);
        files.put("OEBPS/toc.ncx", NCX);
        return new PublicationLoader(opener(files), "OEBPS/content.opf");
    }

    @Test
    public void packageDocumentGivesMetadataAndSpine() {
        PublicationLoader loader = book();
        assertTrue(loader.ensureLoaded());
        PackageDocumentParser doc = loader.packageDoc;
        assertArrayEquals(new String[] {"Book", "Sub"}, doc.titles);
        assertArrayEquals(new String[] {"Ann"}, doc.authors);
        assertEquals(Arrays.asList("external"), doc.loaded.get("mediaplayer"));
        assertEquals("aut", ((Map) doc.refinements.get("c1")).get("role"));
        // The scrolled-continuous flow gives scroll mode 1, and the rtl progression gives
        // RIGHT_TO_LEFT.
        assertEquals(1, doc.scrollMode);
        assertEquals(1, doc.spread);
        assertEquals(WritingMode.RIGHT_TO_LEFT, loader.getWritingMode());
        // id comes from the manifest item with the nav property, and idref comes from the spine's
        // toc attribute.
        assertEquals("nav", doc.itemHandler.id);
        assertEquals("ncx", doc.metadataHandler.idref);

        // The stylesheet is no document and is skipped; the video falls back to p2, whose id
        // labels the entry; the non-linear item carries its properties.
        PageRef[] refs = loader.getSpineItems();
        // Spine indexes run 2, 4, 6 over the kept entries only, so the skipped stylesheet uses no
        // step.
        assertEquals(3, refs.length);
        assertEquals("p1", refs[0].label);
        assertEquals(2, refs[0].spineIndex);
        assertNull(refs[0].props);
        assertEquals("v", refs[1].itemId);
        assertEquals("p2", refs[1].label);
        assertEquals(4, refs[1].spineIndex);
        assertEquals(6, refs[2].spineIndex);
        assertNotNull(refs[2].props);
    }

    @Test
    public void navDocumentGivesTocLandmarksAndPageList() {
        PublicationLoader loader = book();
        Resource[] toc = loader.getSpine();
        assertEquals(3, toc.length);
        // The rt text is dropped and the line break with its space collapses into a single space,
        // so "Part ", "ruby" and "\n 1" read "Part 1".
        assertEquals("Part 1", toc[0].getText());
        // Hrefs resolve against the nav's folder OEBPS/, and the nested entry takes index 1, in
        // document order.
        assertEquals("OEBPS/text/p1.xhtml", toc[0].getUri().toString());
        assertEquals(0, ((ResourceItem) toc[0]).index);
        assertEquals(1, ((ResourceItem) toc[1]).index);
        assertEquals("OEBPS/text/p1.xhtml#s2", toc[1].getUri().toString());
        assertEquals("OEBPS/text/p%202.xhtml", toc[2].getUri().toString());

        // Each nav keeps its own entries, so the later navs do not replace the toc.
        List landmarks = loader.findItemWithProperty("landmarks").items;
        assertEquals(1, landmarks.size());
        assertEquals("Start", ((Resource) landmarks.get(0)).getText());
        assertEquals("OEBPS/text/p1.xhtml#pg1", ((Resource) loader.findItemWithProperty("page-list").items.get(0)).getUri().toString());
        // A nav type the document lacks gives null.
        assertNull(loader.findItemWithProperty("lot"));
    }

    @Test
    public void ncxGivesHeadingsInPlayOrder() throws Exception {
        PublicationLoader loader = book();
        assertTrue(loader.ensureLoaded());
        // Resolves the manifest entry named by the spine's toc attribute, the NCX, as the base for
        // its hrefs.
        URI uri = loader.resolveHref((ManifestEntry) loader.packageDoc.itemsById.get(loader.packageDoc.metadataHandler.idref));
        NavParser parser = new NavParser(new HrefResolver(uri));
        NavHandler handler = new NavHandler(parser.handler);
        parser.reader.parse(new InputSource(new ByteArrayInputStream(NCX.getBytes(StandardCharsets.UTF_8))), handler);
        HeadingEntry[] entries = (HeadingEntry[]) handler.headings.toArray(new HeadingEntry[0]);
        assertEquals(3, entries.length);
        // The padded label is trimmed, nesting gives depth 1, and the third entry's index equals
        // its playOrder 3.
        assertEquals("One", entries[0].getText());
        assertEquals(0, entries[0].depth);
        assertEquals("Two", entries[1].getText());
        assertEquals(1, entries[1].depth);
        assertEquals("OEBPS/text/p1.xhtml#b", entries[1].getUri().toString());
        assertEquals(3, entries[2].index);
    }

    @Test
    public void hrefsResolveInsideTheContainerOnly() {
        // Accepted paths are relative, with no scheme, no leading slash and no fragment.
        assertTrue(PublicationLoader.isValidRelativePath(URI.create("OEBPS/content.opf")));
        assertFalse(PublicationLoader.isValidRelativePath(URI.create("/content.opf")));
        assertFalse(PublicationLoader.isValidRelativePath(URI.create("http://x/a.opf")));
        assertFalse(PublicationLoader.isValidRelativePath(URI.create("a.opf#x")));
        HrefResolver resolver = new HrefResolver(URI.create("OEBPS/text/p1.xhtml"));
        // ".." climbs out of text/, an empty href gives the base itself, and "#n" keeps the base
        // with that fragment.
        assertEquals("OEBPS/images/a.jpg", resolver.resolveHref("../images/a.jpg").toString());
        assertEquals("OEBPS/text/p1.xhtml", resolver.resolveHref("").toString());
        assertEquals("OEBPS/text/p1.xhtml#n", resolver.resolveHref("#n").toString());
        // An unescaped space is no valid URI, so resolution gives null.
        assertNull(resolver.resolveHref("a b"));
        // A missing package document is not retried and gives no content.
        PublicationLoader missing = new PublicationLoader(opener(new HashMap<String, String>()), "a.opf");
        assertFalse(missing.ensureLoaded());
        assertEquals(0, missing.getSpine().length);
        assertEquals(0, missing.getSpineItems().length);
    }

    @Test
    public void archivePathsResolveAndDecode() {
        // With true the result is percent-decoded and loses its fragment; with false both are
        // kept.
        assertEquals("OEBPS/img/a b.jpg", BookPaths.resolvePath("OEBPS/text/p1.xhtml", "../img/a%20b.jpg#x", true));
        assertEquals("OEBPS/img/a%20b.jpg#x", BookPaths.resolvePath("OEBPS/text/p1.xhtml", "../img/a%20b.jpg#x", false));
        assertEquals("OEBPS/\u00e9.jpg", BookPaths.resolvePath("OEBPS/content.opf", "./%C3%A9.jpg", true));
        assertEquals("p2.xhtml", BookPaths.resolvePath("p1.xhtml", "p2.xhtml", true));
        // A base without a folder gives the bare name, and an absolute URL is returned unchanged.
        assertEquals("http://x/y.jpg", BookPaths.resolvePath("OEBPS/p1.xhtml", "http://x/y.jpg", true));
        // normalizeHref gives null for an absolute URL and strips the fragment from a relative
        // one.
        assertNull(BookPaths.normalizeHref("https://example.com/"));
        assertEquals("p2.xhtml", BookPaths.normalizeHref("p2.xhtml#top"));
        // Steps compare as numbers, so 2 sorts before 10, a shorter prefix sorts first and equal
        // paths give 0.
        assertTrue(BookPaths.compare(new int[] {4, 2}, new int[] {4, 10}) < 0);
        assertTrue(BookPaths.compare(new int[] {4}, new int[] {4, 2}) < 0);
        assertEquals(0, BookPaths.compare(new int[] {6, 2}, new int[] {6, 2}));
    }

    @Test
    public void cfiSplitsAndMerges() {
        // A range CFI splits at top-level commas into parent, start and end; "^," inside brackets
        // is an escaped comma, not a separator.
        assertEquals(Arrays.asList("/6/4", "/2/1:0", "/2/3:5"), EpubCfiUtil.splitCfi("epubcfi(/6/4,/2/1:0,/2/3:5)"));
        assertEquals(Arrays.asList("/6/4[a^,b]", "/2:1"), EpubCfiUtil.splitCfi("epubcfi(/6/4[a^,b],/2:1)"));
        // The leading /2 shared by start and end moves into the parent, giving /6/4/2.
        assertEquals("epubcfi(/6/4/2,/1:0,/3:5)", EpubCfiUtil.mergeRange("epubcfi(/6/4,/2/1:0,/2/3:5)"));
        assertEquals("epubcfi(/6/4!/2)", EpubCfiUtil.collapseBrackets("epubcfi(/6/4[p1]!/2)"));
        // A path without the epubcfi( ) wrapper splits into an empty list.
        assertTrue(EpubCfiUtil.splitCfi("/6/4").isEmpty());
    }
}
