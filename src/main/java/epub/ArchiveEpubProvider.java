/*
 * Serves a paged book from an array of archive paths. The constructor wraps the paths in a kind-0
 * EpubResourceSource, whose openStream calls back into this provider's openResource. create()
 * turns writingMode and pageSpread into the page source's direction flag and spread mode, and
 * close() empties that source's caches.
 */
package epub;

import android.util.LruCache;

import constraintsolver.CommandType;
import app.pager.PageItemSource;

import java.io.IOException;
import java.util.Objects;

public abstract class ArchiveEpubProvider extends ElementLayout implements ResourceOpener {

	public final String[] paths;

	public final EpubResourceSource resourceSource;

	@Override
	public void close() throws IOException {
		EpubResourceSource epubResourceSource = this.resourceSource;
		epubResourceSource.memoryCache.evictAll();
		epubResourceSource.callbacks.evictAll();
		LruCache lruCache = epubResourceSource.cache;
		if (lruCache != null) {
			lruCache.evictAll();
		}
	}

	@Override
	public PageItemSource create() {
		PageItemSource pageSource = new ArchivePageSource(this.resourceSource, this.paths);
		pageSource.enabled = this.writingMode == WritingMode.RIGHT_TO_LEFT;
		int i = this.pageSpread;
		// The mode is 1 when ordinal(pageSpread) is 1 and 2 when it is 2. Otherwise it is 3 if the
		// ordinal is 3 or the text runs right to left, and 2 if not.
		pageSource.mode = CommandType.ordinal(i) != 1 ? (CommandType.ordinal(i) != 2 && (CommandType.ordinal(i) == 3 || pageSource.enabled)) ? 3 : 2 : 1;
		return pageSource;
	}

	public ArchiveEpubProvider(String[] strArr) {
		this.writingMode = WritingMode.LEFT_TO_RIGHT;
		this.pageSpread = 1;
		Objects.requireNonNull(strArr);
		this.paths = strArr;
		this.resourceSource = new EpubResourceSource(this, 0);
		this.resourceSource.setCacheSize(20480);
	}
}
