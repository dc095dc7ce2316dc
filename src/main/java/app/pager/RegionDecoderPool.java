/*
 * Caching loader of BitmapRegionDecoder instances, stored in the given StringLruCache.
 */
package app.pager;

import android.graphics.BitmapRegionDecoder;

import loader.CachedLoader;

class RegionDecoderPool extends CachedLoader<BitmapRegionDecoder> {

  public final MemoryCachedPdfSource owner;

  public RegionDecoderPool(MemoryCachedPdfSource source, StringLruCache cache) {
    super(cache);
    this.owner = source;
  }
}
