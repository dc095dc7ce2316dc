package jp.welvimex.android.mars.core;

import android.graphics.Bitmap;

/** Receives a page image rendered for ViewerCore.capturePage. */
public interface BitmapReceiver {
    void onBitmapCreated(Bitmap bitmap);
}
