/*
 * Opens publication resources for a provider, choosing the route by kind. Kind 0 reads through
 * ArchiveEpubProvider.openResource, and any other kind reads files from the BookProvider's disk
 * cache, decrypting them when the book manifest asks for it. For kind 1, getPageSize prefers the
 * BookProvider's cached sizes.
 */
package epub;

import android.util.Base64;

import app.bridge.PluginHandler;
import app.pager.MemoryCachedPdfSource;
import app.reader.BookContainer;
import app.reader.BookManifest;
import app.reader.BookProvider;
import app.reader.CryptoParams;
import app.reader.DiskCache;
import app.reader.DiskCacheTask;
import app.reader.PageList;
import tiles.Size;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import jp.welvimex.android.guardian.drm.EbgWebImage;

public final class EpubResourceSource extends MemoryCachedPdfSource {

	/**
	 * ArchiveEpubProvider passes 0. Any other value makes the methods cast the controller to
	 * BookProvider.
	 */
	public final int kind;

	public final LazyHolder controller;

	public EpubResourceSource(LazyHolder curlController, int i) {
		this.kind = i;
		this.controller = curlController;
	}

	@Override
	public final void close() {
	}

	@Override
	public Size getPageSize(String str) {
		switch (this.kind) {
			case 1: {
				Size size = BookProvider.getCachedSize((BookProvider) this.controller, str);
				// When the provider has no size for the path, the image itself is measured.
				return size == null ? super.getPageSize(str) : size;
			}
			default:
				return super.getPageSize(str);
		}
	}

	@Override
	public final InputStream openStream(String str) throws IOException {
		switch (this.kind) {
			case 0:
				return ((ArchiveEpubProvider) this.controller).openResource(str);
			default: {
				BookProvider bookProvider = (BookProvider) this.controller;
				BookContainer clickCallbacks = bookProvider.container;
				DiskCache diskCache = bookProvider.diskCache;
				PluginHandler pluginHandler = diskCache.pluginHandler;
				// The cache file is named by md5Hex of the resource path and lives in the plugin
				// handler's primary directory.
				File file = new File((File) pluginHandler.primary, PluginHandler.md5Hex(str));
				boolean isFile = file.isFile();
				InputStream inputStream = null;
				if (!isFile) {
					file = null;
				}
				// A missing file queues a DiskCacheTask for this path on the cache's handler, and
				// the current call still fails with an IOException.
				if (file == null) {
					diskCache.handler.post(new DiskCacheTask(diskCache, str, 2));
					throw new IOException();
				}
				try {
					// With encryptionMode 1, EbgWebImage.a receives the file path, the key version
					// minus one, the Base64-decoded key and this path's key from getResourceKey,
					// and its bytes are served from memory.
					if (((BookManifest) clickCallbacks.metadata).crypto.encryptionMode == 1) {
						String path = file.getPath();
						CryptoParams cryptoParams = (CryptoParams) ((BookManifest) clickCallbacks.metadata).crypto.keyParams;
						if (cryptoParams == null) {
							throw new IllegalStateException();
						}
						byte[] data = EbgWebImage.a(path, cryptoParams.version - 1, Base64.decode(cryptoParams.encodedKey, 0), getResourceKey(str));
						inputStream = new ByteArrayInputStream(data);
					} else {
						inputStream = new BufferedInputStream(new FileInputStream(file));
					}
				} catch (IllegalStateException e) {
					throw new IOException(e);
				} catch (FileNotFoundException ignored) {
					// handled below as a missing stream
				}
				// A file that disappears before it is opened takes the same queue-and-fail path as
				// a missing one.
				if (inputStream == null) {
					diskCache.handler.post(new DiskCacheTask(diskCache, str, 2));
					throw new IOException();
				}
				return inputStream;
			}
		}
	}

	/**
	 * Per-path keys come from the provider's pageList.tileMap. A missing list or entry throws
	 * IllegalStateException.
	 */
	public byte[] getResourceKey(String str) {
		PageList pageList = ((BookProvider) this.controller).pageList;
		if (pageList == null) {
			throw new IllegalStateException();
		}
		byte[] bArr = (byte[]) pageList.tileMap.get(str);
		if (bArr == null) {
			throw new IllegalStateException();
		}
		return bArr;
	}
}
