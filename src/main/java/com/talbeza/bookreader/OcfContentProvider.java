/*
 * Finds the open container from the token part of a content URI, then returns either a read-only
 * descriptor on an extracted cache file or the read end of a pipe that a writer thread fills from
 * the container entry. A container must be put into containers under its prefix-plus-token key,
 * the string ProviderToken builds, before any URI under it is opened. Extracted files are
 * remembered per full URI, so repeated opens of one entry reuse one file while it exists. Each map
 * is read and written only while holding its own lock.
 */
package com.talbeza.bookreader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import app.reader.page.PipeWriterThread;

import epub.EpubContainer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Serves the entries of the open EPUB containers to media players as
 * content://<pkg>.ocf/<token>/<entry path>. Audio and video are extracted to a cache file so that
 * the player can seek; other entries are streamed through a pipe.
 */
public final class OcfContentProvider extends ContentProvider {
    public static final WeakHashMap containers = new WeakHashMap();
    /**
     * Maps a full entry URI string to its extracted cache file.
     */
    public static final HashMap extractedFiles = new HashMap();
    public static int nextId;

    public static String getUriPrefix(String packageName) {
        return "content://" + packageName + ".ocf/";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The type depends only on the URI's extension, lowercased, so "Track.MP3" maps like
        // "mp3"; it is null when there is no extension or MimeTypeMap does not know it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String key = uri.toString();
        String prefix = getUriPrefix(getContext().getPackageName());
        int slash = key.indexOf('/', prefix.length());
        if (!key.startsWith(prefix) || slash < 0) {
            throw new FileNotFoundException(key);
        }
        EpubContainer container;
        synchronized (containers) {
            container = (EpubContainer) containers.get(key.substring(0, slash + 1));
        }
        if (container == null) {
            throw new FileNotFoundException(key);
        }
        // With a path of "/7/audio/a.mp3", the first slash after index 0 follows the token, which
        // leaves "audio/a.mp3" as the entry path.
        String path = uri.getPath().substring(uri.getPath().indexOf('/', 1) + 1);
        String type = getType(uri);
        try {
            // Only the type's prefix is checked, so "audio/mpeg" and "video/mp4" both take the
            // file route; a null type streams.
            if (type != null && (type.startsWith("audio/") || type.startsWith("video/"))) {
                return ParcelFileDescriptor.open(extract(key, container, path), ParcelFileDescriptor.MODE_READ_ONLY);
            }
            // Closing the wrapped write end lets the reader see end of stream once the thread has
            // copied the entry. The read end is returned at once, before the copy finishes.
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            new PipeWriterThread(-1, container.openResource(path),
                    new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
            return pipe[0];
        } catch (IOException e) {
            // openFile may only declare FileNotFoundException, so other I/O failures are converted
            // and keep the URI in the message.
            throw new FileNotFoundException(key + ": " + e.getMessage());
        }
    }

    /**
     * The whole lookup and copy holds the lock, so two opens of one URI cannot extract it twice. A
     * cached file that no longer exists is extracted again.
     */
    private File extract(String key, EpubContainer container, String path) throws IOException {
        synchronized (extractedFiles) {
            File file = (File) extractedFiles.get(key);
            if (file != null && file.exists()) {
                return file;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            // The name is the last path segment, so "audio/a.mp3" gives the suffix "-a.mp3" and
            // the cache file keeps its extension. A path ending in "/" gives a null suffix, and
            // createTempFile then uses ".tmp".
            file = File.createTempFile("ocf", name.isEmpty() ? null : "-" + name, getContext().getCacheDir());
            try (InputStream input = container.openResource(path); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[10240];
                for (int read; (read = input.read(buffer)) >= 0; ) {
                    output.write(buffer, 0, read);
                }
            }
            // The file is recorded only after the copy completes; a failed copy throws before this
            // line.
            extractedFiles.put(key, file);
            return file;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
