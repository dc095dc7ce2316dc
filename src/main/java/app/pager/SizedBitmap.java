/*
 * Wraps a bitmap whose longer side is at most 2048 and records its full bounds and size for
 * drawing.
 */
package app.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import tiles.Size;

public final class SizedBitmap extends ReceiverBinding {

  public final Rect bounds;
  public final Size size;

  public SizedBitmap(Bitmap bitmap) {
    // Checking inside the super call makes a null bitmap throw IllegalArgumentException before
    // getWidth is reached.
    super(checkBitmap(bitmap));
    bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    size = new Size(bitmap.getWidth(), bitmap.getHeight());
  }

  // Validates the bitmap before it is handed to the superclass.
  private static Bitmap checkBitmap(Bitmap bitmap) {
    if (bitmap == null)
      throw new IllegalArgumentException("bitmap=null");
    if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 2048) {
      throw new IllegalArgumentException(
          "bitmap(width=" + bitmap.getWidth() + ", height=" + bitmap.getHeight() + ")");
    }
    return bitmap;
  }
}
