package epub;

import android.util.LruCache;

import constraintsolver.CommandType;
import ui.input.DeadKeyCombiner;
import app.pager.PageItemSource;

import java.io.IOException;

/**
 * Provider for unpacked EPUB content. Builds an EpubPublication for the current mode and reads
 * resources through containerHandler.
 */
public abstract class EpubProviderBase extends CurlController implements PageNavigator, ResourceOpener {

	public final EpubContainer container;

	public final CachingResourceProvider resourceProvider;

	public int mode;

	public final ContainerHandler containerHandler;

	@Override
	public final PageManipulationCompleteListener getCompleteListener() {
		return this.container.getCompleteListener();
	}

	@Override
	public void close() throws IOException {
		ContainerHandler containerHandler = this.containerHandler;
		// imageCache can be null, while the other two caches are always evicted.
		containerHandler.entryCache.evictAll();
		containerHandler.dataCache.evictAll();
		LruCache lruCache = containerHandler.imageCache;
		if (lruCache != null) {
			lruCache.evictAll();
		}
	}

	@Override
	public PageItemSource create() {
		int i = this.mode;
		// Mode 0 is rejected. setMode and the constructor only ever store 1 or 2.
		if (i == 0) {
			throw new IllegalArgumentException("mode is null");
		}
		DeadKeyCombiner deadKeyCombiner = new DeadKeyCombiner(0, 0);
		deadKeyCombiner.mode = i;
		return new EpubPublication(this.containerHandler, deadKeyCombiner);
	}

	@Override
	public final void setMode(int mode) {
		// The mode stored here becomes 1 or 2, and the container keeps the raw value. The current
		// page source is dropped.
		if (CommandType.ordinal(mode) != 0) {
			this.mode = 2;
		} else {
			this.mode = 1;
		}
		this.container.pageMode = mode;
		this.pageSource = null;
	}

	public EpubProviderBase() {
		this.container = new EpubContainer(this);
		this.resourceProvider = new CachingResourceProvider(this);
		this.mode = 2;
		this.containerHandler = new ContainerHandler(this);
		this.containerHandler.setMaxCacheSize(20480);
	}
}
