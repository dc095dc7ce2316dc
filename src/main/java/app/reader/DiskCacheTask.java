/*
 * Fetches one page of an online book over HTTP into its disk cache. The page's path is first
 * claimed in the cache's shared pending set so that parallel tasks for the same path do not
 * overlap. Pages already on disk, or a cache with no base URL, end the task early. A successful
 * write is reported to the delegate, and the claim is released whatever the outcome.
 */
package app.reader;

import app.bridge.PluginHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads one page of an online book into its disk cache, then tells the cache's delegate. */
public final class DiskCacheTask implements Runnable {
    public final DiskCache cache;
    public final String path;
    public final int priority;

    public DiskCacheTask(DiskCache cache, String path, int priority) {
        this.cache = cache;
        this.path = path;
        this.priority = priority;
    }

    @Override
    public final void run() {
        DiskCache cache = this.cache;
        PluginHandler files = cache.pluginHandler;
        synchronized (cache.pending) {
            // add returns false when another task already holds this path, so this task leaves at
            // once.
            if (!cache.pending.add(this.path)) {
                // This return comes before the try, so the finally below does not drop the other
                // task's claim.
                return;
            }
        }
        try {
            // A cached page is the file named by the MD5 hex of its path inside the primary
            // directory.
            if (cache.baseUrl == null || new File((File) files.primary, PluginHandler.md5Hex(this.path)).isFile()) {
                return;
            }
            String url = cache.baseUrl.endsWith("/") ? cache.baseUrl + this.path : cache.baseUrl + "/" + this.path;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 leaves the page uncached, and disconnect still runs.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                InputStream in = connection.getInputStream();
                // Written to the .tmp folder and renamed when complete.
                if (files.writeStreamToFile(this.path, in, null, null) && cache.delegate != null) {
                    cache.delegate.onPageCached(this.path);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // The page stays missing; the next draw of it asks again.
        } finally {
            // Always releases the claim, after success, early return or IOException, so a later
            // draw can request the page again.
            synchronized (cache.pending) {
                cache.pending.remove(this.path);
            }
        }
    }
}
