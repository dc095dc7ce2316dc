/*
 * Builds a minimal one-page PDF in memory and checks that PdfDocument reports no size until its
 * source is loaded. Once loaded, it must render a requested clip of the page stretched over the
 * whole bitmap. Input that is not a PDF must fail with exactly BrokenDocumentException.
 */
package pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.welvimex.android.pdfium.BrokenDocumentException;
import loader.ByteArraySource;

@RunWith(RobolectricTestRunner.class)
public class PdfDocumentTest {
    /** A one-page PDF, 200 x 100 points, whose left half is a red square. */
    static byte[] redSquarePdf() {
        // The content stream sets the fill colour to RGB red and fills the rectangle at 0,0 sized
        // 100x100. Because the square spans the full 100-point page height, PDF's bottom-left
        // origin does not change which pixels are red.
        String content = "1 0 0 rg 0 0 100 100 re f";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents 4 0 R /Resources << >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        // Each object's offset is recorded before the object is appended. The text is ASCII only,
        // so the character count equals the byte offset the xref table needs.
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The xref table has objects.length + 1 entries: entry 0 is the free-list head with
        // generation 65535, then one 10-digit offset per object. Each entry line is 20 bytes,
        // counting the space before the newline.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void rendersTheClipOfThePageOverTheBitmap() throws Exception {
        PdfDocument document = new PdfDocument(new ByteArraySource(redSquarePdf()));
        // The size is null until load() is called on the source.
        assertNull(document.getSize());
        document.source.load();
        assertEquals(200, document.getSize().width);
        assertEquals(100, document.getSize().height);

        Bitmap whole = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        document.drawPage(whole, new Rect(0, 0, 200, 100));
        // The 200-point page is drawn onto 20 pixels, so each pixel covers 10 points. Pixel 5 sits
        // at 50 points, inside the red square, while pixel 15 sits at 150 points, on the unpainted
        // right half.
        assertEquals(Color.RED, whole.getPixel(5, 5));
        assertEquals(Color.WHITE, whole.getPixel(15, 5));

        // Only the clip is drawn, stretched over the whole bitmap.
        Bitmap right = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        document.drawPage(right, new Rect(100, 0, 200, 100));
        // The clip 100..200 is drawn onto 10 pixels, so pixel 1 is page x 110, outside the square.
        assertEquals(Color.WHITE, right.getPixel(1, 5));
        Bitmap left = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        document.drawPage(left, new Rect(0, 0, 100, 100));
        // The clip 0..100 is drawn onto 10 pixels, so pixel 8 is page x 80, inside the square.
        assertEquals(Color.RED, left.getPixel(8, 5));
    }

    @Test
    public void aBrokenFileIsABrokenDocument() {
        try {
            new PdfDocument(new ByteArraySource("not a pdf".getBytes(StandardCharsets.US_ASCII))).source.load();
            fail();
        } catch (Exception e) {
            // The exception's class is compared exactly, so a subclass or a wrapping exception
            // fails the test.
            assertEquals(BrokenDocumentException.class, e.getClass());
        }
    }
}
