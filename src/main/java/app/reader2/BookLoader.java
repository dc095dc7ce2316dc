/*
 * Switches the reader activity from one book to another in one pass. switchBook saves the old
 * book's bookmark and cache, stops its tile workers, closes the old content and resets the
 * activity's per-book fields before opening the new content through createContent. It then fills
 * the jump list from the publication's navigation and restores the cached reflow state. It
 * configures the page view, rebuilds the selection and search panels for reflowable books, and
 * loads stored highlights and any saved position. Last, it hands the content to the page view. An
 * added ContentListener fragment hears once when the content opens and again after setBook.
 */
package app.reader2;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.example.animate_bookshelf.SimpleCpvActivity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.R;
import app.bridge.PluginBridge;
import app.bridge.PluginHandler;
import app.dialog.MessagingUtils;
import app.gallery.AppHelper;
import app.model.MarkerData;
import app.reader.page.Annotation;
import app.reader.page.PageInfo;
import app.reader.page.ReaderException;
import app.viewer.ViewerControls;

import epub.ContentProvider;
import epub.EpubFileProvider;
import epub.HeadingEntry;
import epub.HrefResolver;
import epub.ManifestEntry;
import epub.MetadataHandler;
import epub.Nav;
import epub.NavHandler;
import epub.NavParser;
import epub.PackageDocumentParser;
import epub.PageNavigator;
import epub.PublicationInfo;
import epub.PublicationLoader;
import epub.Resource;
import epub.ResourceItem;

import tiles.TileWorker;

import app.bookmarks.AnnotationStoreByType;
import app.bookmarks.UriEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.io.CloseableKt;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps no state of its own; it reads and rewrites the fields of the activity it was built with.
 */
public final class BookLoader {

    public final BaseViewerActivity activity;

    public BookLoader(BaseViewerActivity activity) {

        this.activity = activity;
    }

    /**
     * newBookInfo must be non-null, because its fields are read once it becomes viewerParams.
     * currentBookInfo only seeds viewerParams when the activity has none, and enables the
     * same-book check below.
     */
    public final void switchBook(ContentSettings newBookInfo, ContentSettings currentBookInfo) {

        // With no settings yet on the activity, currentBookInfo stands in as the previous book, so
        // its bookmark is saved and reopening it counts as the same book.
        if (activity.viewerParams == null) {
            activity.viewerParams = currentBookInfo;
        }
        ContentSettings previousBookInfo = activity.viewerParams;

        // The position is saved under the session id before that id is cleared below; without a
        // session nothing is saved.
        if (previousBookInfo != null && activity.sessionId != null) {
            activity.orientationHelper.saveBookmarkUri(previousBookInfo.contentKey, activity.sessionId);
        }

        // Runs while the old book's content and fields are still in place, before anything below
        // closes or resets them.
        activity.saveCacheData();

        ViewerControls controls = activity.viewerControls;
        if (controls != null) {
            AppHelper helper = controls.appHelper;
            if (helper != null) {
                // Each worker of the old book is flagged stopped and interrupted before the
                // content is closed; null slots in the array are skipped.
                PluginBridge sh = (PluginBridge) helper.fourth;
                TileWorker[] sel = sh.tertiary;
                for (TileWorker sw : sel) {
                    if (sw != null) {
                        sw.stopped = true;
                        sw.interrupt();
                    }
                }
            }
            // The layout cache is emptied and the config marked initialized before the controls
            // are dropped; viewerControls stays null after this point in the method.
            LayoutConfig layoutConfig = controls.layoutConfig;
            if (layoutConfig != null) {
                layoutConfig.cache.evictAll();
                layoutConfig.initialized = true;
            }
            activity.viewerControls = null;
        }

        // The old content is closed without throwing, then the per-book fields are reset: the page
        // view is detached, the jump list and marker map are emptied, pendingPageNumber goes back
        // to -1 and the new settings are installed.
        MessagingUtils.closeQuietly(activity.bookContent);
        activity.bookContent = null;
        activity.pageView.setBook(null, null);
        activity.orientationHelper.primary = null;
        activity.jumpHistory.clear();
        activity.markerMap.clear();
        activity.pageStatus = null;
        activity.pageRects = null;
        activity.sessionId = null;
        activity.pendingPageNumber = -1;
        activity.viewerParams = newBookInfo;

        // Reopening the book that was already open sets enabled, which makes the saved reading
        // position be looked up near the end; a different book keeps whatever enabled it came
        // with.
        if (currentBookInfo != null && newBookInfo.equals(previousBookInfo)) {
            activity.viewerParams.enabled = true;
        }

        ContentProvider nextBook;
        try {
            // On an IOException the error is shown as a ReaderException with code 3 and the switch
            // stops here, leaving the new settings installed but no content open.
            nextBook = activity.createContent(activity.viewerParams);
            activity.bookContent = nextBook;
        } catch (IOException e) {
            activity.showError(new ReaderException(3, e));
            return;
        }

        // retryCount from the settings is passed as the mode only when the content can page.
        int flags = activity.viewerParams.retryCount;

        if (nextBook instanceof PageNavigator) {
            ((PageNavigator) nextBook).setMode(flags);
        }

        ArrayList jumpHistory = activity.jumpHistory;
        PublicationInfo content = activity.bookContent.getContent();
        Resource[] items;

        // A publication loader supplies its first property-tagged navigation list, or failing that
        // the headings of its navigation document; other content supplies its spine, and no
        // content leaves the list empty.
        if (content instanceof PublicationLoader) {
            PublicationLoader spineLoader = (PublicationLoader) content;

            // Navigation lists to look for, in order of preference
            String[] navItemsProps = { "toc", "landmarks", "page-list" };
            items = null;
            for (String prop : navItemsProps) {
                Nav callbacks = spineLoader.findItemWithProperty(prop);
                if (callbacks != null) {
                    List navItems = callbacks.items;
                    items = (ResourceItem[]) navItems.toArray(new ResourceItem[navItems.size()]);
                    break;
                }
            }

            if (items == null) {
                // Parse the navigation document once if it is not loaded yet
                if (spineLoader.navDoc == null && spineLoader.ensureLoaded()) {
                    // The nav document is the manifest item whose id the metadata handler names; a
                    // missing handler, item or resolved URI leaves navDoc null.
                    PackageDocumentParser packageDoc = spineLoader.packageDoc;
                    MetadataHandler handler = packageDoc.metadataHandler;
                    if (handler != null) {
                        ManifestEntry item = (ManifestEntry) packageDoc.itemsById.get(handler.idref);
                        if (item != null) {
                            URI uri = spineLoader.resolveHref(item);
                            // rootUri is stored even when resolution yields null; the HrefResolver
                            // below resolves links inside the nav document against it.
                            spineLoader.rootUri = uri;
                            if (uri != null) {
                                final PublicationLoader self = spineLoader;
                                // The stream is closed by try-with-resources; on an IO or parse
                                // error the exception is dropped and navDoc stays null, so the
                                // book gets an empty heading list.
                                try (InputStream stream = self.provider.openResource(uri.getPath())) {
                                    HrefResolver entry = new HrefResolver(self.rootUri);
                                    NavParser parser = new NavParser(entry);
                                    InputSource source = new InputSource(stream);
                                    NavHandler result = new NavHandler(parser.handler);
                                    parser.reader.parse(source, result);
                                    // Stored unmodifiable, so the code below copies it instead of
                                    // sorting it in place; a non-null navDoc also stops a second
                                    // parse for this loader.
                                    self.navDoc = Collections.unmodifiableList(result.headings);
                                } catch (IOException | SAXException e) {
                                }
                            }
                        }
                    }
                }

                List navDoc = spineLoader.navDoc;
                if (navDoc == null) {
                    // No navigation at all gives an empty array, so jumpHistory stays empty
                    // instead of receiving null.
                    items = new HeadingEntry[0];
                } else {
                    List sourceList = navDoc;
                    HeadingEntry[] navEntries = (HeadingEntry[]) sourceList.toArray(new HeadingEntry[sourceList.size()]);
                    // Entries are sorted with EpubFileProvider.bufferPool before copying, so jump
                    // targets follow that order.
                    Arrays.sort(navEntries, EpubFileProvider.bufferPool);
                    items = new HeadingEntry[navEntries.length];
                    System.arraycopy(navEntries, 0, items, 0, navEntries.length);
                }
            }
        }
        else if (content != null) {
            items = content.getSpine();
        }
        else {
            items = null;
        }

        // A null items array becomes an empty list, so addAll always runs on a list.
        List<Resource> targets = items != null ? Arrays.asList(items) : new ArrayList<>();
        jumpHistory.addAll(targets);

        // Only for a different book: open external-link and delete-marker dialogs are dismissed,
        // the selection is cleared and the jump-back target is reset. Reopening the same book
        // keeps them.
        if (!activity.viewerParams.equals(previousBookInfo)) {
            {
                DialogFragment dialog = (DialogFragment)
                        activity.getSupportFragmentManager().findFragmentByTag(MessagingUtils.classPrefixed(BaseViewerActivity.DIALOG_EXTERNAL_LINK));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            {
                DialogFragment dialog = (DialogFragment)
                        activity.getSupportFragmentManager().findFragmentByTag(MessagingUtils.classPrefixed(BaseViewerActivity.DIALOG_DELETE_MARKER));
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            activity.clearSelection();
            activity.jumpHistoryUri = null;
            activity.updateMenuState();
        }

        // The fragment hears about the new content only if it is a ContentListener and added.
        Fragment fragment = activity.currentFragment;
        if (fragment instanceof ContentListener) {
            if (fragment.isAdded()) {
                ContentListener receiver = (ContentListener) activity.currentFragment;
                // Runs after createContent, so the fragment receives the newly opened content; the
                // same fragment gets onContentCleared at the end of the switch.
                receiver.onContentLoaded(activity.viewerParams, activity.bookContent);
            }
        }

        activity.applyPreferences();

        ContentSettings book = activity.viewerParams;

        // timeoutMs sets the cache extent behind the current page and delayMs the extent ahead
        // during scroll animation.
        activity.pageView.setScrollAnimationPreviousPageCacheExtent(book.timeoutMs);
        activity.pageView.setScrollAnimationNextPageCacheExtent(book.delayMs);

        // Reflowable books only: if the cache file resolved for this book exists, it is read whole
        // as text in the default charset and left in cacheDataPending for the page view.
        if (!book.isFixedLayout()) {
            File cacheFile = CacheFiles.resolveCacheFile((SimpleCpvActivity) activity, book);
            String cacheData = null;
            try {
                if (cacheFile.isFile()) {
                    Charset charset = Charset.defaultCharset();
                    final int bufSize = 8192;
                    InputStreamReader reader = new InputStreamReader(new FileInputStream(cacheFile), charset);
                    try {
                        StringWriter writer = new StringWriter();

                        char[] buf = new char[bufSize];

                        // Reads up to 8192 chars at a time until read returns -1; an empty file
                        // yields an empty string, which is still handed on because only null is
                        // skipped.
                        int n = reader.read(buf);
                        while (true) {
                            if (n < 0) break;
                            writer.write(buf, 0, n);
                            n = reader.read(buf);
                        }
                        cacheData = writer.toString();
                    } catch (Throwable cause) {
                        try {
                            throw cause;
                        } finally {
                            CloseableKt.closeFinally(reader, cause);
                        }
                    }
                    reader.close();
                }
            } catch (IOException e) {
                // The IOException propagates out of switchBook unwrapped, so the rest of the setup
                // is skipped.
                throw sneakyThrow(e);
            }

            String json = cacheData;
            if (json != null) {
                activity.pageView.cacheDataPending = json;
            }
        }

        PageInfo pageInfo = activity.pageView.getConfiguration();

        if (book.isFixedLayout()) {
            pageInfo.startY = 3;
        }
        else {
            pageInfo.startY = 2;
        }

        Bitmap bitmap = null;
        // Only when the low byte of flags is 3 (for example 0x103 & 0xff == 3) does an unscaled
        // placeholder bitmap become the thumbnail; otherwise the thumbnail is set to null.
        if ((book.flags & 0xff) == 3) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.web_page_placeholder, options);
        }
        pageInfo.thumbnail = bitmap;

        pageInfo.title = book.author;
        pageInfo.author = book.publisher;
        pageInfo.pageLabel = book.title;

        activity.setupToolbar();
        activity.rebuildMenu();

        book = activity.viewerParams;

        // Panel setup
        if (activity.contentContainer.getChildCount() > 0) {
            // An old panel is removed and the container hidden. A fixed-layout book gets no
            // selection panel, so the container stays empty and invisible.
            activity.contentContainer.removeAllViews();
            activity.contentContainer.setVisibility(View.INVISIBLE);
        }

        if (!book.isFixedLayout()) {

            LayoutInflater inflater = activity.getLayoutInflater();
            ViewGroup container = activity.contentContainer;
            // Inflated without attaching, so the colour buttons can be tinted and wired before
            // addView.
            View view = inflater.inflate(R.layout.selection_popup, container, false);

            // Each colour button is tinted with its colour from colorMap, the same map
            // SelectionClickListener reads on click.
            tint(view.findViewById(R.id.marker_yellow), activity.colorMap.get(R.id.marker_yellow));
            tint(view.findViewById(R.id.marker_pink), activity.colorMap.get(R.id.marker_pink));
            tint(view.findViewById(R.id.marker_blue), activity.colorMap.get(R.id.marker_blue));
            tint(view.findViewById(R.id.marker_green), activity.colorMap.get(R.id.marker_green));

            // All six buttons share this one listener; its onClick branches on the clicked view's
            // id unless its mode is 0.
            SelectionClickListener listener = activity.menuListener;
            // Listener
            {
                View target = view.findViewById(R.id.selection_web_search);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
                target = view.findViewById(R.id.selection_copy);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
                target = view.findViewById(R.id.marker_yellow);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
                target = view.findViewById(R.id.marker_pink);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
                target = view.findViewById(R.id.marker_blue);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
                target = view.findViewById(R.id.marker_green);
                if (target != null) {
                    target.setOnClickListener(listener);
                }
            }
            activity.contentContainer.addView(view);
        }

        // Search panel setup
        boolean fixedLayout = book.isFixedLayout();
        // Removing an old search footer also clears the selection; for fixed-layout books the
        // footer then stays empty.
        if (activity.footerContainer.getChildCount() > 0) {
            activity.footerContainer.removeAllViews();
            activity.clearSelection();
        }
        if (!fixedLayout) {
            ViewGroup container = activity.footerContainer;
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.search_footer, container, false);

            // Bind the listeners for widgets in the panel
            EditText inputField = view.findViewById(R.id.search_text);
            if (inputField != null) {
                // The editor action and the next and previous buttons all read the same
                // inputField, which is passed even when null; ClickHandler takes 0 for next and 1
                // for previous.
                inputField.setOnEditorActionListener(
                        new SearchActionListener(activity, inputField));
            }
            {
                View view2 = view.findViewById(R.id.search_next);
                if (view2 != null) {
                    view2.setOnClickListener(
                            new ClickHandler(activity, inputField, 0)
                    );
                }
                view2 = view.findViewById(R.id.search_previous);
                if (view2 != null) {
                    view2.setOnClickListener(
                            new ClickHandler(activity, inputField, 1)
                    );
                }
            }
            {
                View view2 = view.findViewById(R.id.search_close);
                if (view2 != null)
                    view2.setOnClickListener(
                            new app.bookmark.ClickHandler(8, this.activity));
            }

            activity.footerContainer.addView(view);
        }

        // Reselect the active fragment after a new book is opened
        if (activity.currentFragment != null) {
            activity.showMenu(false);
            activity.showFragment(activity.currentFragment, false);
        }

        // Load the saved highlights of this book
        HashMap markerMap = activity.markerMap;
        book = activity.viewerParams;
        // Throws IllegalStateException if a callback above left viewerParams null, before the
        // marker lookup uses it.
        if (book == null) {
            throw new IllegalStateException();
        }
        // The map is pre-sized from the stored count, filled by annotation id, then merged into
        // markerMap, which was emptied at the start of the switch; a duplicate id keeps the later
        // marker.
        HashMap storedMap = new HashMap(activity.databaseHelper.listMarkers(book.contentKey).size());
        ArrayList storedMarkers = activity.databaseHelper.listMarkers(activity.viewerParams.contentKey);
        int size = storedMarkers.size();
        for (int index = 0; index < size; index++) {
            Annotation annotation = ((MarkerData) storedMarkers.get(index)).annotation;
            storedMap.put(annotation.id, annotation);
        }
        markerMap.putAll(storedMap);

        Uri uri = null;
        // Only with enabled set is a saved position looked up: the first entry stored for the
        // content key, if any, is parsed into the Uri given to setBook. Otherwise the book opens
        // with a null Uri.
        if (book.enabled) {
            PluginHandler sharedHelper = activity.sharedHelper;
            String[] values = { book.contentKey };
            List<UriEntry> items2 = ((AnnotationStoreByType) sharedHelper.primary).queryList(values, null);
            UriEntry result = !items2.isEmpty() ? items2.get(0) : null;
            String uriStr = null;
            if (result != null) {
                uriStr = result.uri;
            }
            if (uriStr != null) {
                uri = Uri.parse(uriStr);
            }
        }
        // Opening comes last, after the panels, markers and start position are ready.
        activity.pageView.setBook(activity.bookContent, uri);
        // A fixed-layout book's page list, loaded by setBook, decides its direction: the menu follows it.
        activity.updateMenuState();

        Fragment fragment2 = activity.currentFragment;
        // Uses the same added check as onContentLoaded, but runs after setBook.
        if (fragment2 instanceof ContentListener && fragment2.isAdded()) {
            ContentListener receiver2 = (ContentListener) activity.currentFragment;
            receiver2.onContentCleared();
        }
    }

    /**
     * Sets one tint colour for all of the view's states; a null view is ignored.
     */
    private static void tint(View view, int color) {
        if (view != null) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
