package com.example.animate_bookshelf;

import app.reader.BookProvider;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;

import cache.CacheDelegate;

import epub.ArchiveEpubProvider;
import epub.ContentProvider;
import epub.EpubContainer;
import epub.PublicationInfo;
import epub.WritingMode;
import epub.ZipResourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import options.ReaderOptions;

/**
 * The viewer screen the bookshelf starts: opens the requested book by the request's flags.
 */
public final class SimpleCpvActivity extends BaseViewerActivity {
    /** Page progression of image-list content; applyPreferences needs it set. */
    public WritingMode pageDirection;

    @Override
    public ContentProvider createContent(ContentSettings params) throws IOException {
        Serializable direction = (Serializable) params.pageData.get("PAGE_PROGRESSION_DIRECTION");
        this.pageDirection = direction instanceof WritingMode ? (WritingMode) direction : WritingMode.LEFT_TO_RIGHT;
        int type = params.flags & 0xFF;
        if (type == 3) {
            // The disk cache reads the base URL from the request; the pages are the linear spine items.
            ReaderOptions options = new ReaderOptions();
            options.settings = params;
            options.mode = 1;
            // A page fetched into the cache is loaded again where it shows.
            CacheDelegate cached = page -> mainHandler.post(() -> {
                if (pageView.pagerView != null) {
                    pageView.pagerView.applyQuery(page);
                }
            });
            return new BookProvider(params.contentKey, params.getOption("OPT_WEB_CONTENT_METADATA_JSON"),
                    params.getOption("OPT_WEB_CONTENT_SAVE_DIR_PATH"), cached, options);
        }
        String path = getContentPath(params);
        // 0x2000: licensed content; its key goes to the DRM layer, which decides whether it opens.
        if ((params.flags & 0x2000) != 0) {
            return new EpubContainer(path, getGuardianKey(params));
        }
        if (type == 2) {
            File file = new File(path);
            // applyPreferences turns the list to pageDirection.
            return file.isDirectory() ? new ImageListContent(listImages(file), null)
                    : ImageListContent.ofArchive(new ZipFile(file));
        }
        if (type != 1) {
            throw new IOException("unsupported content flags " + Integer.toHexString(params.flags));
        }
        return params.isFixedLayout() ? new ZipResourceProvider(new File(path)) : new EpubContainer(path);
    }

    /** The image files of a folder in name order. */
    private static String[] listImages(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("cannot list " + dir);
        }
        Arrays.sort(files);
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * An image list read from a folder (paths are the files' absolute paths) or from a zip archive
     * (paths are its entry names, in name order).
     */
    static final class ImageListContent extends ArchiveEpubProvider {
        final ZipFile archive;

        ImageListContent(String[] paths, ZipFile archive) {
            super(paths);
            this.archive = archive;
        }

        static ImageListContent ofArchive(ZipFile archive) {
            ArrayList<String> names = new ArrayList<>();
            for (Enumeration<? extends ZipEntry> e = archive.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
            Collections.sort(names);
            return new ImageListContent(names.toArray(new String[0]), archive);
        }

        @Override
        public InputStream openResource(String path) throws IOException {
            if (archive == null) {
                return new FileInputStream(path);
            }
            ZipEntry entry = archive.getEntry(path);
            if (entry == null) {
                throw new FileNotFoundException(path);
            }
            return archive.getInputStream(entry);
        }

        /** An image list has no publication document. */
        @Override
        public PublicationInfo getContent() {
            return null;
        }

        @Override
        public void close() throws IOException {
            super.close();
            if (archive != null) {
                archive.close();
            }
        }
    }
}
