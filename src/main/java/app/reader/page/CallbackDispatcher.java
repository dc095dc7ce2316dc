/*
 * Converts a raw engine result into URIs and forwards it to a wrapped callback, with the
 * conversion chosen by a mode fixed at construction; accept only defers to dispatch.
 */
package app.reader.page;

import android.net.Uri;

import app.reader2.ReaderMenuHandler;

import java.util.List;

public final class CallbackDispatcher implements jp.welvimex.android.mars.core.ResultCallback {
    public final ResultCallback callback;
    public final int mode;

    public CallbackDispatcher(ResultCallback callback, int dispatchMode) {
        this.mode = dispatchMode;
        this.callback = callback;
    }

    // The engine hands its position labels on through accept.
    @Override
    public final void accept(Object value) {
        dispatch(value);
    }

    public final void dispatch(Object value) {
        switch (this.mode) {
            case 0: {
                // Mode 0 requires the callback to be a ReaderMenuHandler and the value a list of
                // strings; other types fail with ClassCastException.
                ReaderMenuHandler handler = (ReaderMenuHandler) this.callback;
                List annotationsRaw = (List) value;
                if (annotationsRaw == null) {
                    handler.accept(null);
                } else {
                    Uri[] uris = new Uri[annotationsRaw.size()];
                    for (int index = 0; index < annotationsRaw.size(); index++) {
                        uris[index] = Uri.parse((String) annotationsRaw.get(index));
                    }
                    handler.accept(uris);
                }
                return;
            }
            default: {
                String location = (String) value;
                // Only a location starting with epubcfi becomes a fragment URI, so "epubcfi(/6/4)"
                // yields "#epubcfi(/6/4)"; null or any other text reports null.
                if (location != null && location.startsWith("epubcfi")) {
                    this.callback.accept(Uri.parse("#".concat(location)));
                } else {
                    this.callback.accept(null);
                }
                return;
            }
        }
    }
}
