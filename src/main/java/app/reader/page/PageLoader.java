/*
 * Runs a background pipeline that loads span indexes for EPUB documents. It combines a render
 * worker thread draining a TrackedQueue, a main-looper handler, and an LRU cache reached through a
 * MultiCallbackAdapter. getOrLoad serves a document path from the cache, or loads it and stores
 * the result. The constructor starts the worker thread. shutdown marks the loader closed, cancels
 * queued tasks, sets the worker's stop flag, interrupts it and empties the cache.
 */
package app.reader.page;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import epub.EpubFileProvider;
import org.xmlpull.v1.XmlPullParserException;
import epub.PageRef;
import tiles.RenderWorker;

@SuppressWarnings({"ClassNamingConvention", "AliCustomToString", "AliToolsLint", "CharsetObjectCanBeUsed"})
public final class PageLoader {
  // Shared by all loaders: span-format requests are resolved in the order of their values, so the
  // requests for one document follow each other.
  public static final Comparator<LabeledValue> POOL = (a, b) -> a.value.compareTo(b.value);

  public final Handler handler;
  public final EpubFileProvider source;
  public final TrackedQueue queue;
  public final RenderWorker worker;
  public final MultiCallbackAdapter cache;
  // Set only by shutdown, and nothing here resets it.
  public boolean closed;
  public final PageRef[] factories;

  public final void shutdown() {
    this.closed = true;
    TrackedQueue trackedQueue = this.queue;
    ArrayList pendingList = trackedQueue.pending;
    int listSize = pendingList.size();
    int listIndex = 0;
    while (listIndex < listSize) {
      Object element = pendingList.get(listIndex);
      ++listIndex;

      PageLoadTask pageLoadTask = (PageLoadTask) element;
      pageLoadTask.cancelled = true;
      // Each still-queued task is flagged cancelled, and its listener is told synchronously, on
      // the calling thread, with a null result.
      pageLoadTask.listener.onResults(null);
    }
    trackedQueue.clear();
    RenderWorker renderWorker = this.worker;
    renderWorker.stopped = true;
    renderWorker.interrupt();
    ViewerLruCache lruCache = (ViewerLruCache) this.cache.target;
    lruCache.evictAll();
  }

  public PageLoader(EpubFileProvider fileProvider, PageRef[] pageRefs, MultiCallbackAdapter lruCache) {
    Handler handler = new Handler(Looper.getMainLooper());
    this.handler = handler;
    this.source = fileProvider;
    this.factories = pageRefs;
    this.cache = lruCache;
    TrackedQueue trackedQueue = new TrackedQueue();
    RenderWorker renderWorker = new RenderWorker(this, trackedQueue);
    this.queue = trackedQueue;
    this.worker = renderWorker;
    // The thread starts last, after every field is set, so it sees a fully built loader.
    renderWorker.start();
  }

  public static KoboSpanIndex getOrLoad(PageLoader pageLoader, String path) {
    MultiCallbackAdapter adapter = pageLoader.cache;
    KoboSpanIndex cached = (KoboSpanIndex) ((ViewerLruCache) adapter.target).get(path);
    // Example: a second call for the same path returns the stored index without reading the file
    // again, until the cache evicts it.
    if (cached != null) {
      return cached;
    }
    KoboSpanIndex spanList;
    try {
      EpubFileProvider provider = pageLoader.source;
      spanList = KoboSpanIndex.load(provider, path);
    } catch (IOException | XmlPullParserException | RuntimeException ex) {
      // A failed load returns null and caches nothing, so a later call for the same path tries to
      // load again.
      return null;
    }
    ((ViewerLruCache) adapter.target).put(path, spanList);
    return spanList;
  }
}
