package app.pager;

import jp.welvimex.android.brdex.BitmapRegionDecoder;
import m4.DecoderPool;

/**
 * A decoder pool built on the source's string-keyed cache.
 */
class RegionDecoderPool extends DecoderPool<BitmapRegionDecoder> {

  public final MemoryCachedPdfSource owner;

  public RegionDecoderPool(MemoryCachedPdfSource source, StringLruCache cache) {
    super(cache);
    this.owner = source;
  }
}
