package app.reader2;

import android.content.Context;

import java.io.File;
import java.net.URLEncoder;

/**
 * Where the page view's layout cache of one book is kept between openings.
 */
public final class CacheFiles {
    private CacheFiles() {
    }

    public static File resolveCacheFile(Context context, ContentSettings params) {
        try {
            String name = URLEncoder.encode(params.contentKey, "UTF-8");
            return new File(context.getCacheDir(), "jp.welvimex.android.publus.viewer.cache_" + name);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
