package app.reader;

import android.os.Handler;
import android.os.HandlerThread;

import app.bridge.PluginHandler;
import app.reader2.ContentSettings;
import cache.CacheDelegate;
import options.ReaderOptions;

import java.io.File;
import java.util.HashSet;

/**
 * The disk cache of an online book's pages: files named by the MD5 of their path in directory,
 * written into its .tmp folder first. Missing pages are downloaded on handler's thread from the
 * base URL the viewer was opened with (OPT_WEB_CONTENT_BASE_URL).
 */
public final class DiskCache {
    public final PluginHandler pluginHandler;
    public final HandlerThread thread;
    public final Handler handler;
    public final String baseUrl;
    public final CacheDelegate delegate;
    // Paths whose download is queued or running, so a page is fetched once at a time.
    public final HashSet pending = new HashSet();

    public DiskCache(File directory, ReaderOptions options, CacheDelegate delegate) {
        this.pluginHandler = new PluginHandler(directory);
        this.delegate = delegate;
        Object settings = options.settings;
        this.baseUrl = settings instanceof ContentSettings ? ((ContentSettings) settings).getOption("OPT_WEB_CONTENT_BASE_URL") : null;
        this.thread = new HandlerThread("page-download");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
    }

    public final void close() {
        this.thread.quit();
    }
}
