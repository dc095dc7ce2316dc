/*
 * Hands each bitmap the renderer reports through onBitmapCreated straight to a TileLoadCallback,
 * with no checks in between.
 */
package app.reader.page;

import android.graphics.Bitmap;

import app.pager.TileLoadCallback;
import jp.welvimex.android.mars.core.BitmapReceiver;

@SuppressWarnings("ClassNamingConvention")
public final class BitmapForwarder implements BitmapReceiver {
  public final TileLoadCallback callback;

  public BitmapForwarder(TileLoadCallback callback) {
    this.callback = callback;
  }

  @SuppressWarnings("AliToolsLint")
  @Override
  public final void onBitmapCreated(Bitmap bmp) {
    callback.accept(bmp);
  }
}
