/*
 * Packs 1 to 16 bitmaps into one square ARGB_8888 atlas and draws a chosen cell as a textured
 * quad. The public constructor sizes the atlas through createAtlas before the superclass receives
 * it. The private constructor then paints each source bitmap into its grid slot and records that
 * slot's rectangle in cells. drawTile reads the atlas back through receiver and a texture id from
 * host.
 */
package app.pager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import app.ipc.SelectionHandle;

public final class BitmapAtlas extends ReceiverBinding {

  public final Rect[] cells;
  public final int columns;
  public int index;

  public BitmapAtlas(Bitmap[] bitmaps) {
    this(bitmaps, createAtlas(bitmaps));
  }

  private BitmapAtlas(Bitmap[] bitmaps, Bitmap bitmap) {
    super(bitmap);
    this.columns = 3;
    this.cells = new Rect[bitmaps.length];

    int dim = bitmap.getWidth();
    int num;
    // The step equals one cell edge from createAtlas: 4 cells per side for 5 or more bitmaps, 2
    // for 2 to 4, and 1 otherwise. Example: three 100x80 bitmaps give a 256-pixel atlas and a step
    // of 128, placing them at (0,0), (128,0) and (0,128).
    if (bitmaps.length >= 5) num = dim / 4;
    else if (bitmaps.length >= 2) num = dim / 2;
    else num = dim;

    // draw images onto the atlas, row by row
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    for (int index = 0, y = 0, end = 0; index < bitmaps.length; y += num) {
      for (int x = 0; index < bitmaps.length; x += num) {
        // Moves to the next row once x reaches the atlas width.
        if (x >= dim) break;
        end = index;
        int w = bitmaps[index].getWidth();
        int h = bitmaps[index].getHeight();
        Rect src = new Rect(0, 0, w, h);
        // The rectangle keeps the bitmap's own size, so a bitmap smaller than the cell fills only
        // the cell's top-left part, and cells records that smaller area.
        Rect rect = new Rect(x, y, w + x, h + y);
        canvas.drawBitmap(bitmaps[index], src, rect, paint);
        cells[end] = rect;
        index++;
      }
    }
  }

  // Picks a cell size of 64, 128 or 256 pixels and a square atlas of 1, 2x2 or 4x4 cells.
  private static Bitmap createAtlas(Bitmap[] bitmaps) {
    // Throws for an empty array or more than 16 bitmaps, for a null element, or when any side is
    // over 256.
    if (bitmaps.length < 1 || bitmaps.length > 16)
      throw new IllegalArgumentException("bitmaps.length=" + bitmaps.length);
    int maxDim = 64;
    for (Bitmap bitmap : bitmaps) {
      if (bitmap == null) throw new IllegalArgumentException("bitmap=null");
      int dim = Math.max(bitmap.getWidth(), bitmap.getHeight());
      if (dim > maxDim) maxDim = dim;
    }
    if (maxDim > 64) {
      if (maxDim <= 128) maxDim = 128;
      else if (maxDim <= 256) maxDim = 256;
      else throw new IllegalArgumentException();
    }
    Bitmap bitmap;
    if (bitmaps.length < 2) {
      bitmap = Bitmap.createBitmap(maxDim, maxDim, Bitmap.Config.ARGB_8888);
    } else if (bitmaps.length < 5) {
      bitmap = Bitmap.createBitmap(2 * maxDim, 2 * maxDim, Bitmap.Config.ARGB_8888);
    } else {
      bitmap = Bitmap.createBitmap(4 * maxDim, 4 * maxDim, Bitmap.Config.ARGB_8888);
    }
    return bitmap;
  }

  public final boolean drawTile(SelectionHandle gl, float x, float y, float w, float h) {
    Bitmap bitmap = (Bitmap) receiver;
    // host is read as an int array whose first entry is the texture id passed to drawQuad; with 0
    // the call returns false without drawing.
    int identifier = ((int[]) host)[0];
    if (identifier == 0) return false;
    Rect cell = cells[index / columns];
    // Centers the cell on the box x, y, w, h at one screen pixel per atlas pixel; right and bottom
    // hold the quad's top-left corner. Example: x 0, w 200 and cell width 128 give 100 - 64 = 36.
    float right = w / 2f + x - cell.width() / 2f;
    float bottom = h / 2f + y - cell.height() / 2f;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    gl.setColor(0);
    float right2 = right + 1f * cell.width();
    float bottom2 = bottom + 1f * cell.height();
    return gl.drawQuad(identifier, width, height, cell.left, cell.top, cell.right, cell.bottom,
        right, bottom, right2, bottom2);
  }
}
