/*
 * Base for providers that read a full EPUB through a ContainerHandler. setMode records the spread
 * choice and picks a reading mode, create() builds an EpubPublication with that mode in its
 * ReaderOptions, and close() empties the handler's caches.
 */
package epub;

import android.util.LruCache;

import constraintsolver.CommandType;
import options.ReaderOptions;
import app.pager.PageItemSource;

import java.io.IOException;

public abstract class EpubProviderBase extends LazyHolder implements PageNavigator, ResourceOpener {

	public final EpubContainer container;

	public final CachingResourceProvider resourceProvider;

	public int mode;

	public final ContainerHandler containerHandler;

	@Override
	public final PublicationLoader getContent() {
		return this.container.getContent();
	}

	@Override
	public void close() throws IOException {
		ContainerHandler containerHandler = this.containerHandler;
		containerHandler.smallCache.evictAll();
		containerHandler.bitmapCache.evictAll();
		LruCache lruCache = containerHandler.cache;
		if (lruCache != null) {
			lruCache.evictAll();
		}
	}

	@Override
	public PageItemSource create() {
		int i = this.mode;
		if (i == 0) {
			throw new IllegalArgumentException("mode is null");
		}
		ReaderOptions options = new ReaderOptions();
		options.mode = i;
		return new EpubPublication(this.containerHandler, options);
	}

	@Override
	public final void setMode(int mode) {
		// Ordinal 0 selects mode 1, which makes parseManifest keep only enabled spine items in the
		// linear spine. Any other ordinal selects mode 2, which keeps them all.
		if (CommandType.ordinal(mode) != 0) {
			this.mode = 2;
		} else {
			this.mode = 1;
		}
		this.container.spreadMode = mode;
		// Clearing the inherited cachedValue stops a value built under the old mode from being
		// reused.
		this.cachedValue = null;
	}

	public EpubProviderBase() {
		this.container = new EpubContainer(this);
		this.resourceProvider = new CachingResourceProvider(this);
		this.mode = 2;
		this.containerHandler = new ContainerHandler(this);
		this.containerHandler.setCacheSize(20480);
	}
}
