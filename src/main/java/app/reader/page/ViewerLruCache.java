/*
 * A size-bounded LruCache in which kind picks how sizeOf weighs a value: span indexes, byte
 * arrays, prioritized cache entries or bitmaps.
 */
package app.reader.page;

import android.graphics.Bitmap;
import android.util.LruCache;

import app.cache.CacheEntry;

public final class ViewerLruCache extends LruCache {
	public final int kind;

	public ViewerLruCache(int maxSize, int kind) {
		super(maxSize);
		this.kind = kind;
	}

	@Override
	public final int sizeOf(Object key, Object value) {
		switch (this.kind) {
			case 0:
				KoboSpanIndex index = (KoboSpanIndex) value;
				// Weighted as twice the root node's text length.
				return index.rootNode.textLength() * 2;
			case 1:
				byte[] bytes = (byte[]) value;
				return bytes.length;
			case 2:
				// Higher priorities take less room; a zero priority counts as the heaviest entry.
				int priority = 10;
				if (value instanceof CacheEntry) {
					priority = ((CacheEntry) value).priority;
					if (priority == 0) {
						return 1001;
					}

					if (priority > 15) {
						priority = 15;
					}
				}

				// Example: priority 4 gives 250, priority 20 is capped to 15 and gives 66, and a
				// value that is not a CacheEntry gives 100.
				return 1000 / priority;
			default:
				// Bitmap size in KiB.
				Bitmap bitmap = (Bitmap) value;
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	}
}
