/*
 * Answers the engine's requests for a default video poster on behalf of the viewer.
 */
package jp.welvimex.android.mars.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talbeza.bookreader.BookPageView;

import java.io.InputStream;

import app.reader.page.HitTestDelegate;

public final class VideoPosterProvider implements ViewerCore.ViewerClient {
    @NonNull
    public final PagedSurfaceView viewer;

    public VideoPosterProvider(@NonNull PagedSurfaceView viewer) {
        this.viewer = viewer;
    }

    @Override
    @Nullable
    public final String getDefaultVideoPosterMimeType() {
        // With no poster provider this returns null at once; with one set, it resolves the
        // helper's view, so getClass throws if that view is null, and still returns null.
        if (this.viewer.defaultVideoPosterProvider == null) {
            return null;
        }
        HitTestDelegate helper = (HitTestDelegate) this.viewer.defaultVideoPosterProvider;
        BookPageView view = helper.view;
        view.getClass();

        return null;
    }

    @Override
    @Nullable
    public final InputStream getDefaultVideoPosterStream() {
        // Same pattern as the MIME-type method: null either way, after the view is resolved when a
        // provider is set.
        if (this.viewer.defaultVideoPosterProvider == null) {
            return null;
        }
        HitTestDelegate helper = (HitTestDelegate) this.viewer.defaultVideoPosterProvider;
        BookPageView view = helper.view;
        view.getClass();

        return null;
    }
}
