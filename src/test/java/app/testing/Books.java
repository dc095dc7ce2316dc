/*
 * Writes test books to files: single-colour PNGs drawn into Robolectric bitmaps, EPUB packages
 * assembled from strings, and plain image zips. Each EPUB holds container.xml, content.opf, a nav
 * document and one XHTML file per page. epub gathers every entry in an insertion-ordered map, and
 * zip writes them in that order after an optional stored mimetype entry. fixedLayoutEpub and
 * reflowEpub only fill epub's page and image maps. pageColor gives page i the same colour in
 * fixedLayoutEpub and imageZip.
 */
package app.testing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Test books made from strings and generated bitmaps: EPUBs (fixed layout or reflowable) and image zips. */
public final class Books {
    private Books() {
    }

    /** A PNG of one solid colour. */
    public static byte[] png(int width, int height, int color) {
        // ARGB_8888 at the requested size; the quality 100 has no effect for PNG, which is
        // lossless.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** An EPUB whose spine is the given pages (file name → XHTML body), in order. */
    public static File epub(File file, String title, String author, boolean fixedLayout, boolean rightToLeft,
                            Map<String, String> pages, Map<String, byte[]> images) throws IOException {
        // Insertion-ordered, so zip writes the page files in spine order, then the images, nav,
        // package document and container.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        // n numbers the pages from 1, giving ids p1, p2… in the caller's map order; that order
        // also sets the spine and the "Chapter n" labels.
        int n = 0;
        for (Map.Entry<String, String> page : pages.entrySet()) {
            String id = "p" + (++n);
            manifest.append("<item id=\"").append(id).append("\" href=\"").append(page.getKey())
                    .append("\" media-type=\"application/xhtml+xml\"/>");
            // A page with a PDF of the same name is that PDF, with the XHTML page as its fallback.
            String pdf = page.getKey().replace(".xhtml", ".pdf");
            // A page chapter1.xhtml looks for chapter1.pdf among the images. If found, the PDF
            // item gets id p1pdf and falls back to p1, and the spine points at the PDF item
            // instead of the XHTML one.
            if (images.containsKey(pdf)) {
                manifest.append("<item id=\"").append(id).append("pdf\" href=\"").append(pdf)
                        .append("\" media-type=\"application/pdf\" fallback=\"").append(id).append("\"/>");
            }
            spine.append("<itemref idref=\"").append(id).append(images.containsKey(pdf) ? "pdf" : "").append("\"/>");
            nav.append("<li><a href=\"").append(page.getKey()).append("\">Chapter ").append(n).append("</a></li>");
            // Fixed-layout pages declare a 600×800 viewport; reflowable ones get none.
            entries.put("OEBPS/" + page.getKey(), text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + id + "</title>"
                    + (fixedLayout ? "<meta name=\"viewport\" content=\"width=600, height=800\"/>" : "")
                    + "</head><body>" + page.getValue() + "</body></html>"));
        }
        // m numbers the image items separately (img1, img2…), so their ids cannot clash with the
        // page ids.
        int m = 0;
        for (Map.Entry<String, byte[]> image : images.entrySet()) {
            entries.put("OEBPS/" + image.getKey(), image.getValue());
            // PDFs are stored in the zip but declared in the manifest only through a matching
            // page, so a PDF with no page of the same name stays out of the manifest.
            if (image.getKey().endsWith(".pdf")) continue;
            // Every non-PDF image is declared as image/png, whatever its name.
            manifest.append("<item id=\"img").append(++m).append("\" href=\"").append(image.getKey())
                    .append("\" media-type=\"image/png\"/>");
        }
        manifest.append("<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>");
        entries.put("OEBPS/nav.xhtml", text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
                + "<head><title>toc</title></head><body><nav epub:type=\"toc\"><ol>" + nav + "</ol></nav></body></html>"));
        // The identifier comes from the title's hashCode, so books with equal titles share one.
        // fixedLayout adds rendition:layout pre-paginated, and rightToLeft sets the spine's
        // page-progression-direction.
        entries.put("OEBPS/content.opf", text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier id=\"uid\">urn:uuid:test-" + title.hashCode() + "</dc:identifier>"
                + "<dc:title>" + title + "</dc:title><dc:creator>" + author + "</dc:creator><dc:language>en</dc:language>"
                + "<meta property=\"dcterms:modified\">2026-01-01T00:00:00Z</meta>"
                + (fixedLayout ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "")
                + "</metadata><manifest>" + manifest + "</manifest>"
                + "<spine" + (rightToLeft ? " page-progression-direction=\"rtl\"" : "") + ">" + spine + "</spine></package>"));
        // container.xml points readers at OEBPS/content.opf, where all the other entries live.
        entries.put("META-INF/container.xml", text("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>"));
        // The EPUB mimetype string goes in ahead of every entry gathered above.
        return zip(file, "application/epub+zip", entries);
    }

    /** A fixed-layout EPUB of pageCount pages, each one full-page image of its own colour. */
    public static File fixedLayoutEpub(File file, int pageCount, boolean rightToLeft) throws IOException {
        Map<String, String> pages = new LinkedHashMap<>();
        Map<String, byte[]> images = new LinkedHashMap<>();
        for (int i = 1; i <= pageCount; i++) {
            // The images are only 60×80, but each page draws its image at 600×800, the viewport
            // size.
            images.put("images/page" + i + ".png", png(60, 80, pageColor(i)));
            pages.put("page" + i + ".xhtml", "<img src=\"images/page" + i + ".png\" width=\"600\" height=\"800\"/>");
        }
        return epub(file, "Fixed Book", "Ann Author", true, rightToLeft, pages, images);
    }

    /** A reflowable EPUB of the given chapters' texts. */
    public static File reflowEpub(File file, String title, String author, String... chapters) throws IOException {
        Map<String, String> pages = new LinkedHashMap<>();
        for (int i = 0; i < chapters.length; i++) {
            pages.put("chapter" + (i + 1) + ".xhtml", "<p>" + chapters[i] + "</p>");
        }
        return epub(file, title, author, false, false, pages, new LinkedHashMap<>());
    }

    /** A zip of pageCount PNG images named 001.png, 002.png, … each of its own colour. */
    public static File imageZip(File file, int pageCount) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // Entries are written from the last page down, so zip order is the reverse of name order:
        // 003.png, 002.png, 001.png for three pages.
        for (int i = pageCount; i >= 1; i--) {
            entries.put(String.format("%03d.png", i), png(60, 80, pageColor(i)));
        }
        return zip(file, null, entries);
    }

    /** The colour of page i (1-based) in the books above. */
    public static int pageColor(int i) {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};
        // Colours repeat every six pages: page 7 is red again, since (7 − 1) % 6 = 0. i must be at
        // least 1, because i = 0 gives index −1.
        return colors[(i - 1) % colors.length];
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * A null mimetype gives a plain zip with only the given entries.
     */
    private static File zip(File file, String mimetype, Map<String, byte[]> entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first and uncompressed, as the EPUB container format
            // expects. A STORED entry needs its size and CRC-32 set before putNextEntry, or
            // ZipOutputStream throws.
            if (mimetype != null) {
                byte[] data = text(mimetype);
                ZipEntry entry = new ZipEntry("mimetype");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                // The other entries use the default deflated method, and the stream computes their
                // sizes and CRCs itself.
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        // try-with-resources has already closed the stream, finishing the archive, before the file
        // is returned.
        return file;
    }
}
