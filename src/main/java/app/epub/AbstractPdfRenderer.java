/*
 * Draws pages whose string key carries tagged values: an //ERROR: value becomes an exception, a
 * //PDF: path is drawn through PdfRenderEngine, and an //IMAGE: path through the
 * ResourceStreamLoader. Subclasses supply raw bytes through openStream. drawTile, getPageSize and
 * renderPage each check for an error value first and then look for a PDF before an image. Any
 * throwable, checked or not, leaves them unchanged through sneakyThrow.
 */
package app.epub;

import ui.input.DeadKeyCombiner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.reader.page.ViewState;
import app.reader.page.ViewerLruCache;

import app.pager.AbstractPdfSource;
import app.pager.ResourceStreamLoader;

import loader.TileSource;

import render.RenderRequest;

import tiles.Size;

import app.bookmarks.AppConfigUtils;

import pdf.PdfDocument;

import app.dialog.MessagingUtils;

import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.pdfium.BrokenDocumentException;
import jp.welvimex.android.pdfium.BrokenPageException;
import jp.welvimex.android.pdfium.InvalidPasswordException;

import errors.PdfException;
import errors.PdfRenderException;

public abstract class AbstractPdfRenderer extends AbstractPdfSource {
    public final ViewerLruCache smallCache = new ViewerLruCache(1000, 2);
    public final ResourceStreamLoader bitmapLoader;
    public final PdfRenderEngine pdfEngine;
    /**
     * Sized at one eighth of the maximum heap counted in KiB: with a 256 MiB heap, 268435456 /
     * 1024 / 8 gives 32768.
     */
    public final ViewerLruCache bitmapCache = new ViewerLruCache((int) (((Runtime.getRuntime().maxMemory() / 1024) / 8) / 1), 3);

    /**
     * Field initializers run before this body, so both caches exist here. The region decoder
     * loader and the document loader share smallCache, and bitmapCache is passed along as the view
     * state's extra value.
     */
    public AbstractPdfRenderer() {
        ViewState state = new ViewState();
        state.enabled = true;
        state.visible = true;
        state.payload = new BitmapRegionLoader(this, this.smallCache);
        state.extra = this.bitmapCache;
        this.bitmapLoader = new ResourceStreamLoader(this, state, 1);
        PdfDocumentLoader documentLoader = new PdfDocumentLoader(this, this.smallCache);
        this.pdfEngine = new PdfRenderEngine(this, documentLoader);
    }

    @Override // app.pager.AbstractPdfSource
    public final void drawTile(String str, Rect rect, Rect rect2, Bitmap bitmap, RenderRequest token) {
        try {
            String errorCode = AppConfigUtils.getSubstringBetween(str, "//ERROR:");
            DeadKeyCombiner error = errorCode == null ? null : new DeadKeyCombiner(errorCode);
            if (error != null) {
                throw new PdfRenderException(error.pendingDeadKey, str, null);
            }
            Size pageSize = loadPageSize(str, token);
            int pageWidth = pageSize.width;
            Rect rect3 = rect;
            String pdfPath = AppConfigUtils.getSubstringBetween(str, "//PDF:");
            if (pdfPath != null) {
                PdfRenderEngine engine = this.pdfEngine;
                // Ratio of the document's page width to the laid-out width: a 612-wide PDF page in
                // a 1224-wide layout gives f = 0.5, so rect (0,0,200,100) becomes (0,0,100,50),
                // with the int casts truncating fractions.
                float f = (float) engine.pageSize(pdfPath).width / pageWidth;
                if (f != 1.0f) {
                    rect3 = new Rect((int) (rect.left * f), (int) (rect.top * f), (int) (rect.right * f), (int) (rect.bottom * f));
                }
                try {
                    // Never thrown here; lets the checked exceptions below be caught.
                    if (false) {
                        throw (BrokenDocumentException) null;
                    }
                    if (false) {
                        throw (BrokenPageException) null;
                    }
                    if (false) {
                        throw (InvalidPasswordException) null;
                    }
                    PdfDocument document = engine.openDocument(pdfPath);
                    // A bitmap exactly the tile's size is drawn into directly; otherwise the page
                    // goes into a temporary rect2-sized bitmap that is copied to the top-left of
                    // bitmap.
                    if (bitmap.getWidth() == rect2.width() && bitmap.getHeight() == rect2.height()) {
                        document.drawPage(bitmap, rect3);
                        return;
                    }
                    Bitmap tileBitmap = Bitmap.createBitmap(rect2.width(), rect2.height(), Bitmap.Config.ARGB_8888);
                    document.drawPage(tileBitmap, rect3);
                    new Canvas(bitmap).drawBitmap(tileBitmap, 0.0f, 0.0f, new Paint());
                    return;
                } catch (IOException e) {
                    throw new PdfRenderException(5001, pdfPath, e);
                } catch (BrokenDocumentException e) {
                    throw new PdfRenderException(5002, pdfPath, e);
                } catch (InvalidPasswordException e) {
                    throw new PdfRenderException(5004, pdfPath, e);
                } catch (OutOfMemoryError e) {
                    throw new PdfRenderException(1, pdfPath, e);
                } catch (BrokenPageException e) {
                    throw new PdfRenderException(5002, pdfPath, e);
                }
            }
            String imagePath = AppConfigUtils.getSubstringBetween(str, "//IMAGE:");
            // A key with no error, PDF or image value cannot be drawn and fails with code 1010.
            if (imagePath == null) {
                throw new PdfRenderException(1010, str, null);
            }
            TileSource tileSource = this.bitmapLoader;
            float f2 = (float) tileSource.sizeOf(imagePath).width / pageWidth;
            if (f2 != 1.0f) {
                rect3 = new Rect((int) (rect.left * f2), (int) (rect.top * f2), (int) (rect.right * f2), (int) (rect.bottom * f2));
            }
            tileSource.drawRegion(imagePath, rect3, rect2, bitmap);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override // app.pager.AbstractPdfSource
    public final Size getPageSize(String str) {
        try {
            String errorCode = AppConfigUtils.getSubstringBetween(str, "//ERROR:");
            DeadKeyCombiner error = errorCode == null ? null : new DeadKeyCombiner(errorCode);
            if (error != null) {
                throw new PdfException(error.pendingDeadKey, str, null);
            }
            String pdfPath = AppConfigUtils.getSubstringBetween(str, "//PDF:");
            String viewportSize = AppConfigUtils.getSubstringBetween(str, "//VIEWPORT_SIZE:");
            Size size = null;
            if (viewportSize != null) {
                // The limit of 2 keeps everything after the first comma in parts[1], so "20,30"
                // parses but "20,30,40" fails in parseInt, and a value with no comma fails on
                // parts[1].
                String[] parts = viewportSize.split(",", 2);
                size = new Size(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
            }
            if (pdfPath != null) {
                if (size != null) {
                    // With a PDF, a given viewport size is multiplied by 32 instead of opening the
                    // document, so "20,30" gives 640 by 960.
                    return new Size((int) (size.width * 32.0f), (int) (size.height * 32.0f));
                }
                return this.pdfEngine.pageSize(pdfPath);
            }
            if (size != null) {
                return size;
            }
            String imagePath = AppConfigUtils.getSubstringBetween(str, "//IMAGE:");
            if (imagePath == null) {
                throw new PdfException(1010, str, null);
            }
            return this.bitmapLoader.sizeOf(imagePath);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * PdfRenderEngine.readBytes reads this stream to the end and closes it; a null return becomes
     * a FileNotFoundException there.
     */
    public abstract InputStream openStream(String path) throws IOException;

    @Override // app.pager.AbstractPdfSource
    public final void renderPage(String str, Rect rect, Bitmap bitmap, RenderRequest token) {
        try {
            ResourceStreamLoader source = this.bitmapLoader;
            String errorCode = AppConfigUtils.getSubstringBetween(str, "//ERROR:");
            DeadKeyCombiner error = errorCode == null ? null : new DeadKeyCombiner(errorCode);
            // Checked before the inner try, so an error value reaches the caller instead of
            // falling back to the superclass.
            if (error != null) {
                throw new PdfRenderException(error.pendingDeadKey, str, null);
            }
            String pdfPath = AppConfigUtils.getSubstringBetween(str, "//PDF:");
            String imagePath = AppConfigUtils.getSubstringBetween(str, "//IMAGE:");
            if (pdfPath == null || imagePath == null) {
                super.renderPage(str, rect, bitmap, token);
                return;
            }
            try {
                Size size = source.sizeOf(imagePath);
                int sampleSize = MessagingUtils.calculateInSampleSize(size.width, size.height, rect.width(), rect.height());
                Bitmap pageBitmap;
                try {
                    pageBitmap = source.loadBitmap(imagePath, Bitmap.Config.ARGB_8888, sampleSize);
                } catch (OutOfMemoryError e) {
                    try {
                        // RGB_565 takes two bytes per pixel against four for ARGB_8888, so the
                        // retry needs half the memory; a second failure is caught below and falls
                        // back to the superclass.
                        pageBitmap = source.loadBitmap(imagePath, Bitmap.Config.RGB_565, sampleSize);
                    } catch (OutOfMemoryError e2) {
                        throw new PdfRenderException(1, imagePath, e2);
                    }
                }
                Rect pageRect = new Rect(0, 0, pageBitmap.getWidth(), pageBitmap.getHeight());
                new Canvas(bitmap).drawBitmap(pageBitmap, pageRect, rect, new Paint());
            } catch (PdfRenderException e) {
                super.renderPage(str, rect, bitmap, token);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions that the overridden methods do not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
