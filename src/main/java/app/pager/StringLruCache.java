/*
 * LRU cache from string keys to objects; each entry counts as one, so at most 10 entries stay.
 */
package app.pager;

import android.util.LruCache;

public final class StringLruCache extends LruCache<String, Object> {

  public final MemoryCachedPdfSource owner;

  public StringLruCache(MemoryCachedPdfSource source) {
    super(10);
    this.owner = source;
  }

  @Override
  public final int sizeOf(String s, Object value) {
    return 1;
  }
}
