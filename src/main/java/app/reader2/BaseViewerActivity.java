/*
 * Hosts the book reader screen, holding a page view, a bottom menu, a toolbar and an optional
 * overlay fragment, and keeps their state in line with the loaded book. onCreate binds views and
 * listeners, restores saved state and asks the content publisher for the book parameters.
 * applyPreferences turns stored reader preferences into page configuration and redraws the layout
 * once when anything changed. Navigation, search, markers and auto play go through the page view,
 * which drives either a paged engine or a pager; most UI changes end in updateMenuState,
 * updateSlider, updateStatusBar and updateNavBars. onDestroy undoes what onCreate registered and
 * saves the page cache before the view is released.
 */
package app.reader2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talbeza.bookreader.BookPageView;
import com.example.animate_bookshelf.SimpleCpvActivity;
import com.google.android.material.slider.Slider;

import app.R;
import app.bookmarks.MarkerRepository;
import app.bridge.PluginBridge;
import app.bridge.PluginHandler;
import app.dialog.MessagingUtils;
import app.dialog.SignInDialogController;
import app.gallery.AppHelper;
import app.gallery.ImageAdapter;
import app.model.BookmarkData;
import app.reader.LayoutDirectionConfig;
import app.reader.page.Annotation;
import app.reader.page.ColorTarget;
import app.reader.page.GestureHandler;
import app.reader.page.Margins;
import app.reader.page.PageChangeEvent;
import app.reader.page.PageInfo;
import app.reader.page.PageLoadTask;
import app.reader.page.PageLoader;
import app.reader.page.PageRect;
import app.reader.page.PageTurnMode;
import app.reader.page.ReaderException;
import app.reader.page.SearchOption;
import app.reader.page.ViewerHelper;
import app.reader.page.ViewerRef;
import app.timer.CountdownController;
import app.viewer.ViewerControls;
import app.viewer.ViewerController;

import epub.ArchivePageSource;
import epub.ContentProvider;
import epub.ElementLayout;
import epub.LazyHolder;
import epub.PublicationInfo;
import epub.PublicationLoader;
import epub.WritingMode;

import app.pager.PageItemSource;
import app.pager.PagerView;
import errors.Closer;
import app.error.ResourceException;
import app.error.ViewerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import jp.welvimex.android.mars.core.PagedSurfaceView;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import tiles.TileWorker;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply createContent. The constructor only builds listeners and defaults, and the
 * view fields stay null until onCreate runs, so nothing that touches pageView or menuContainer may
 * run before onCreate.
 */
public abstract class BaseViewerActivity extends ThemedActivity {
   /**
    * Heap ceiling in kilobytes; for example, a 256 MB limit gives 262144.
    */
   public static final int MAX_MEMORY_KB = (int)(Runtime.getRuntime().maxMemory() / 1024L);
   /**
    * The static block builds the dialog keys from the class name plus a fixed suffix. onCreate
    * registers a result listener under the same keys.
    */
   public static final String DIALOG_EXTERNAL_LINK;
   public static final String DIALOG_DELETE_MARKER;
   public static final String DIALOG_ERROR_FINISH;
   /**
    * Options passed by search to the page view: case is ignored and the search wraps past the end.
    */
   public static final HashSet SEARCH_OPTIONS;
   /**
    * The list order fixes the numbers parseOrientation returns: index 0 becomes 1, so UNSPECIFIED
    * is 1 and REVERSE_LANDSCAPE is 5. applyPreferences maps those numbers to requested
    * orientations.
    */
   private static final List<String> ORIENTATIONS = java.util.Arrays.asList("SCREEN_ORIENTATION_UNSPECIFIED",
         "SCREEN_ORIENTATION_PORTRAIT", "SCREEN_ORIENTATION_LANDSCAPE", "SCREEN_ORIENTATION_REVERSE_PORTRAIT",
         "SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
   /**
    * Shared source for the random auto-play direction in turnAutoPlayPage.
    */
   private static final Random RANDOM = new Random();
   public Fragment currentFragment;
   public ContentSettings viewerParams;
   public ContentProvider bookContent;
   public BookPageViewExt pageView;
   public ViewerControls viewerControls;
   public ViewGroup menuContainer;
   public ViewGroup contentContainer;
   public ViewGroup footerContainer;
   public ViewGroup fragmentContainer;
   public View dimView;
   public PluginHandler sharedHelper;
   public MarkerRepository databaseHelper;
   /**
    * Whole-pixel offset read from the selection popup dimension in onCreate.
    */
   public int pageSpacing;
   public PageChangeEvent pageStatus;
   public PageRect[] pageRects;
   /**
    * Without a session id, createSessionRecord returns null.
    */
   public String sessionId;
   /**
    * Saved and restored with the instance state; while it is non-null, updateMenuState enables the
    * jump back button.
    */
   public String jumpHistoryUri;
   /**
    * Set by search and cleared by clearSelection.
    */
   public String searchQuery;
   /**
    * Bound to the main looper, so the delayed action posted by saveAfterDelay runs on the UI
    * thread.
    */
   public final Handler mainHandler;
   public final BackPressedCallback backPressedCallback;
   public final SelectionClickListener navigationClickListener;
   public final BookLoader contentPublisherListener;
   public final ViewerController activityRef;
   public final GestureThrottle selectionListener;
   public final SelectionClickListener menuListener;
   public final SearchResultCallback searchCallback;
   public final PluginHandler orientationHelper;
   /**
    * A non-null countdown on this controller means auto play is running; stopAutoPlay clears it
    * and resetAutoPlay restarts it.
    */
   public final CountdownController autoPlayController;
   /**
    * When non-empty, and auto play is not running, updateMenuState enables the button held in
    * tocButton.
    */
   public final ArrayList jumpHistory;
   /**
    * Marker id to Annotation; removeMarker only updates the view for ids found here.
    */
   public final HashMap markerMap;
   /**
    * Menu item id to marker color; onCreate fills four entries, matching the initial capacity.
    */
   public final SparseIntArray colorMap;
   public final Point touchPoint;
   /**
    * 1 NORMAL, 2 NEXT, 3 NONE, as set by applyPreferences.
    */
   public int tapActionType;
   public int autoPlaySeconds;
   public boolean autoPlayRepeat;
   /**
    * 1 forward, 2 reverse, 3 random, as read by turnAutoPlayPage.
    */
   public int autoPlayDirection;
   /**
    * Fixed at 3, so updateStatusBar always takes its default branch.
    */
   public final int bottomBarMode;
   /**
    * -1 means no pending page; only a positive value takes priority in getCurrentPageNumber.
    */
   public int pendingPageNumber;

   static {
      String keyPrefix = BaseViewerActivity.class.getName().concat("_DLG_KEY_");
      DIALOG_EXTERNAL_LINK = keyPrefix + "EXTERNAL_LINK";
      DIALOG_DELETE_MARKER = keyPrefix + "DELETE_MARKER";
      DIALOG_ERROR_FINISH = keyPrefix + "ERROR_FINISH";
      SEARCH_OPTIONS = new HashSet<>();
      SEARCH_OPTIONS.add(SearchOption.IGNORE_CASE);
      SEARCH_OPTIONS.add(SearchOption.WRAP);
   }

   public BaseViewerActivity() {
      this.cutoutInsets = this.systemBarInsets = Insets.NONE;
      this.keyboardVisible = false;
      this.statusBarsShown = false;
      this.navigationBarsShown = false;
      // 4 is View.INVISIBLE. setupToolbar applies this stored value to each new toolbar, and
      // showMenu and hideMenu update it.
      this.toolbarVisibility = 4;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.backPressedCallback = new BackPressedCallback(this);
      this.navigationClickListener = new SelectionClickListener(this, 0);
      this.contentPublisherListener = new BookLoader(this);
      this.activityRef = new ViewerController(this);
      this.selectionListener = new GestureThrottle(this);
      this.menuListener = new SelectionClickListener(this, 1);
      this.searchCallback = new SearchResultCallback(this);
      this.orientationHelper = new PluginHandler(this);
      CountdownController controller = new CountdownController();
      // 5000 ms matches the 5-second default of autoPlaySeconds.
      controller.durationMillis = 5000L;
      this.autoPlayController = controller;
      this.jumpHistory = new ArrayList<>();
      this.markerMap = new HashMap<>();
      this.colorMap = new SparseIntArray(4);
      this.touchPoint = new Point();
      this.tapActionType = 1;
      this.autoPlaySeconds = 5;
      this.autoPlayRepeat = false;
      this.autoPlayDirection = 1;
      this.bottomBarMode = 3;
      this.pendingPageNumber = -1;
   }

   /**
    * Jumps to a 1-based page and reports the outcome through a CallbackAdapter. Out-of-range pages
    * report false at once; for example, page 0 or page 301 of 300 does. In range, the pager
    * reports true right after moving, and the paged engine reports its result later.
    */
   public static void goToPage(BaseViewerActivity activity, int pageNumber) {
      ViewerController ref = activity.activityRef;

      ref.prepare();

      BookPageView view = ref.activity.pageView;

      CallbackAdapter callback = new CallbackAdapter(1, ref);
      ViewerHelper hits = view.viewerHelper;
      int lastPage = view.getTotalPageCount();

      if (pageNumber >= 1 && pageNumber <= lastPage) {
         // If neither engine is set, the callback is never called.
         if (view.pagedSurfaceView != null) {
            app.reader.page.SecondaryLoader observers = view.secondaryLoader;
            if (observers != null) {
               ArrayList list = observers.loader.queue.pending;
               int count = list.size();

               for(int index = 0; index < count; ++index) {
                  ((PageLoadTask)list.get(index)).pending.add("id");
               }
            }

            // With the paged engine the result arrives later through ViewerRef. The pager path
            // below reports true as soon as it has moved.
            view.pagedSurfaceView.moveToPage(pageNumber - 1, new ViewerRef(callback));
         } else if (view.pagerView != null) {
            // Both engines take 0-based indexes, so page 1 becomes index 0 and page 300 becomes
            // index 299.
            view.pagerView.jumpToPage(pageNumber - 1);

            List statuses = view.pagerView.getCurrentPageStatuses();
            if (statuses != null) {
               // The hit overlay is rebuilt from the pager's new page statuses, the same way
               // onStart does it.
               hits.reset();
               hits.notifyStatuses(statuses, view.pagerView.isAnimating());
            }

            callback.accept(Boolean.TRUE);
         }
      } else {
         callback.accept(Boolean.FALSE);
      }
   }

   public static void saveAfterDelay(BaseViewerActivity activity, long delayMs) {
      // A positive delay posts the position request on the main thread. A delay of zero or less reloads at once, on
      // the calling thread.
      if (delayMs > 0L) {
         activity.mainHandler.postDelayed(new DeferredLayoutAction(activity, 0), delayMs);
      } else {
         activity.reloadBook();
      }
   }

   // Page bounds are given in percent; checks whether the given edge touches the page border
   public static boolean isAtEdge(PageRect page, int edge) {
      RectF bounds = page.bounds;
      // Edges 1 to 4 are top, bottom, left and right, and a margin of 0.2 percent counts as
      // touching. For example, top 0.1 or right 99.9 is at the edge, but top 0.3 is not. Any other
      // edge value gives false.
      switch (edge - 1) {
         case 0:
            return bounds.top < 0.2;
         case 1:
            return bounds.bottom > 99.8;
         case 2:
            return bounds.left < 0.2;
         case 3:
            return bounds.right > 99.8;
         default:
            return false;
      }
   }

   /**
    * Returns the key option when it is set. Otherwise it reads data.key from the license JSON
    * option, and returns null when neither option exists. License JSON that is malformed or lacks
    * data.key becomes an IOException.
    */
   public static String getGuardianKey(ContentSettings settings) throws IOException {
      String key = settings.getOption("OPT_GUARDIAN_DRM_KEY");
      if (key != null) {
         return key;
      } else {
         String json = settings.getOption("OPT_GUARDIAN_LICENSE_JSON");
         if (json == null) {
            return null;
         } else {
            try {
               return new JSONObject(json).getJSONObject("data").getString("key");
            } catch (JSONException e) {
               throw new IOException("GuardianLicense is invalid value", e);
            }
         }
      }
   }

   /**
    * Returns the OPT_PATH option; when it is absent this throws IOException, so callers never
    * receive null.
    */
   public static String getContentPath(ContentSettings params) throws IOException {
      String path = params.getOption("OPT_PATH");
      if (path == null) {
         throw new IOException("path is not set in ViewerParams");
      } else {
         return path;
      }
   }

   /**
    * 0 is View.VISIBLE, so both INVISIBLE and GONE count as hidden.
    */
   public final boolean isMenuVisible() {
      return this.menuContainer.getVisibility() == 0;
   }

   public final boolean hasOpenBook() {
      // This requires a reflowable book, while isScrollLayout requires a fixed layout, so the two
      // never both hold.
      return this.viewerParams != null && !this.viewerParams.isFixedLayout();
   }

   public final boolean isScrollLayout() {
      // True when debug (forced continuous scroll) is set, when a loaded publication has scroll
      // mode 1, or when a layout config has direction "ttb". Missing parameters or content give
      // false.
      if (this.viewerParams != null && this.bookContent != null && this.viewerParams.isFixedLayout()) {
         if (!this.viewerParams.debug) {
            PublicationInfo layout = this.bookContent.getContent();
            int scrollMode;
            if (layout instanceof PublicationLoader) {
               PublicationLoader fixedLayout = (PublicationLoader)layout;
               if (fixedLayout.ensureLoaded()) {
                  scrollMode = fixedLayout.packageDoc.scrollMode;
               } else {
                  scrollMode = 0;
               }
            } else if (layout instanceof LayoutDirectionConfig && "ttb".equals(((LayoutDirectionConfig)layout).source.direction)) {
               scrollMode = 1;
            } else {
               scrollMode = 0;
            }

            if (scrollMode != 1) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Writes the page view's cache data as UTF-8 to the file CacheFiles resolves for the current
    * parameters. Nothing is written when there are no parameters or no data.
    */
   public final void saveCacheData() {
      try {
         String data = this.pageView.getCacheData();
         ContentSettings params = this.viewerParams;

         if (params == null || data == null) {
            return;
         }

         // The cast requires the running activity to be a SimpleCpvActivity.
         File cacheFile = CacheFiles.resolveCacheFile((SimpleCpvActivity)this, params);
         Charset utf8 = Charsets.UTF_8;

         Intrinsics.checkNotNullParameter(utf8, "charset");

         FileOutputStream fos = new FileOutputStream(cacheFile);

         try {
            fos.write(data.getBytes(utf8));
         } catch (Throwable t) {
            try {
               throw t;
            } finally {
               CloseableKt.closeFinally(fos, t);
            }
         }

         fos.close();
      } catch (Throwable error) {
         // Any failure, including an IOException from the write, is logged and not rethrown.
         // onDestroy calls it, so a write error must not stop the rest of onDestroy.
         android.util.Log.w("CpvActivity", "failed to save cache data", error);
      }
   }

   public abstract ContentProvider createContent(ContentSettings params) throws IOException;

   public final void showError(ReaderException error) {
      // Types 8 and 10 are logged and fall through to the break shared with 14 and 15, so none of
      // these four opens the finish dialog.
      switch (error.errorType - 1) {
         case 7:
         case 9:
            android.util.Log.w("CpvActivity", this.getErrorMessage(error));
         case 13:
         case 14:
            break;
         default:
            // Only one finish dialog exists at a time: when one is already shown under this key,
            // the new error is dropped. The dialog cannot be cancelled, so the user must press OK,
            // and that result goes to the handler registered for DIALOG_ERROR_FINISH in onCreate.
            if (this.getSupportFragmentManager().findFragmentByTag(MessagingUtils.classPrefixed(DIALOG_ERROR_FINISH)) == null) {
               SignInDialogController dlg = new SignInDialogController();
               dlg.owner = this.getString(R.string.cpv_error_title);
               dlg.message = this.getErrorMessage(error);
               dlg.positiveText = this.getString(R.string.cpv_ok);
               dlg.cancelable = false;

               Bundle emptyParams = new Bundle();
               dlg.showDialog(DIALOG_ERROR_FINISH, this.getSupportFragmentManager(), emptyParams);
               break;
            } else {
               return;
            }
      }
   }

   /**
    * Shows the current page as label text, slider position and centered thumbnail. It does nothing
    * when there are no controls or the page lies outside 1 to total.
    */
   public final void updateSlider() {
      int pageNum = this.getCurrentPageNumber();
      int totalPages = this.pageView.getTotalPageCount();
      ViewerControls controls = this.viewerControls;

      if (controls == null || pageNum <= 0 || pageNum > totalPages) {
         return;
      }

      // The thumbnail carousel is 0-based, so page 1 is centered as item 0.
      int index = pageNum - 1;
      controls.pageCount = totalPages;

      String pageText = controls.activity.getString(R.string.page_label_format, pageNum, controls.pageCount);

      TextView label = controls.messageView;
      if (label != null) {
         label.setText(pageText);
      }

      SignInDialogController dialog = controls.signInController;
      if (dialog != null) {
         Slider slider = (Slider)dialog.owner;
         if (pageNum < 1 || pageNum > totalPages) {
            throw new IllegalArgumentException("value=" + pageNum + ", valueTo=" + totalPages);
         }

         // The lower bound sits just below 1, so the slider range covers page 1 through the total.
         slider.setValueFrom(0.999999F);
         // Example with 10 pages, on page 3: left to right, the slider value is 3; right to left,
         // it is 10 + 1 - 3 = 8.
         slider.setValueTo(totalPages);
         // With a single page and cancelable set (right-to-left, see updateMenuState), the thumb
         // sits at the low end; otherwise the 1-based page is mapped onto the slider, mirrored for
         // right-to-left books.
         slider.setValue(totalPages != 1 || !dialog.cancelable ? (dialog.cancelable ? totalPages + 1 - pageNum : pageNum) : 0.999999F);
      }

      AppHelper carousel = controls.appHelper;

      if (carousel != null) {
         ((ImageAdapter)carousel.fifth).count = totalPages;
         carousel.centerItem(index);
      }
   }

   /**
    * Colors the toolbar and, on API 30 and later, the system bar background views. It uses
    * toolbar_fragment while a fragment is shown and toolbar_background otherwise; the two branches
    * differ only in that color resource. Title and subtitle are set after the colors.
    */
   public final void applyTheme() {
      if (this.currentFragment != null) {
         Resources res = this.getResources();
         Resources.Theme theme = this.getTheme();
         Drawable vectorDrawable = res.getDrawable(R.drawable.viewer_navigation, theme);

         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setNavigationIcon(vectorDrawable);
         }

         int color = this.getColorCompat(R.color.toolbar_fragment);
         bar = this.toolbar;
         if (bar != null) {
            bar.setBackgroundColor(color);
         }

         color = this.getColorCompat(R.color.toolbar_title);
         bar = this.toolbar;
         if (bar != null) {
            bar.setTitleTextColor(color);
         }

         color = this.getColorCompat(R.color.toolbar_subtitle);
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitleTextColor(color);
         }

         // Status bar icons follow the luminance of the color actually seen: in dark theme the bar
         // color is composited over the root background color, otherwise it is used as is. Above
         // 0.5, the bar gets dark icons; white (luminance 1.0) gets dark icons and black (0.0)
         // light ones.
         if (Build.VERSION.SDK_INT >= 30) {
            int color2 = this.getColorCompat(R.color.toolbar_fragment);
            SystemBarBackgrounds backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.statusColor = color2;
               backgrounds.statusView.setBackgroundColor(color2);

               if (isDark) {
                  Drawable bg = backgrounds.root.getBackground();
                  color2 = ColorUtils.compositeColors(backgrounds.statusColor, bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0);
               } else {
                  color2 = backgrounds.statusColor;
               }

               boolean darkIcons = ColorUtils.calculateLuminance(color2) > 0.5;
               backgrounds.controller.setAppearanceLightStatusBars(darkIcons);
            }

            // The navigation bar goes through the same steps as the status bar, with its own
            // stored color.
            int color3 = this.getColorCompat(R.color.toolbar_fragment);
            backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.navigationColor = color3;
               backgrounds.navigationView.setBackgroundColor(color3);

               if (isDark) {
                  Drawable bg = backgrounds.root.getBackground();
                  color3 = ColorUtils.compositeColors(backgrounds.navigationColor, bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0);
               } else {
                  color3 = backgrounds.navigationColor;
               }

               boolean darkIcons = ColorUtils.calculateLuminance(color3) > 0.5;
               backgrounds.controller.setAppearanceLightNavigationBars(darkIcons);
            }
         }
      } else {
         Resources res = this.getResources();
         Resources.Theme theme = this.getTheme();
         Drawable vectorDrawable = res.getDrawable(R.drawable.viewer_navigation, theme);

         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setNavigationIcon(vectorDrawable);
         }

         int color = this.getColorCompat(R.color.toolbar_background);
         bar = this.toolbar;
         if (bar != null) {
            bar.setBackgroundColor(color);
         }

         color = this.getColorCompat(R.color.toolbar_title);
         bar = this.toolbar;
         if (bar != null) {
            bar.setTitleTextColor(color);
         }

         color = this.getColorCompat(R.color.toolbar_subtitle);
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitleTextColor(color);
         }

         // The same luminance rule as in the fragment branch, applied to the toolbar_background
         // color.
         if (Build.VERSION.SDK_INT >= 30) {
            int color2 = this.getColorCompat(R.color.toolbar_background);
            SystemBarBackgrounds backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.statusColor = color2;
               backgrounds.statusView.setBackgroundColor(color2);

               if (isDark) {
                  Drawable bg = backgrounds.root.getBackground();
                  color2 = ColorUtils.compositeColors(backgrounds.statusColor, bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0);
               } else {
                  color2 = backgrounds.statusColor;
               }

               boolean darkIcons = ColorUtils.calculateLuminance(color2) > 0.5;
               backgrounds.controller.setAppearanceLightStatusBars(darkIcons);
            }

            int color3 = this.getColorCompat(R.color.toolbar_background);
            backgrounds = this.systemBarBackgrounds;
            if (backgrounds != null) {
               boolean isDark = this.isDarkTheme();
               backgrounds.navigationColor = color3;
               backgrounds.navigationView.setBackgroundColor(color3);

               if (isDark) {
                  Drawable bg = backgrounds.root.getBackground();
                  color3 = ColorUtils.compositeColors(backgrounds.navigationColor, bg instanceof ColorDrawable ? ((ColorDrawable)bg).getColor() : 0);
               } else {
                  color3 = backgrounds.navigationColor;
               }

               boolean darkIcons = ColorUtils.calculateLuminance(color3) > 0.5;
               backgrounds.controller.setAppearanceLightNavigationBars(darkIcons);
            }
         }
      }

      // A LabelProvider fragment supplies its own title and the subtitle is cleared. Otherwise both come
      // from the book's parameters and content.
      if (this.currentFragment instanceof LabelProvider) {
         String title = ((LabelProvider)this.currentFragment).getLabel(this.getApplicationContext());
         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setTitle(title);
         }

         this.getApplicationContext();
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitle(null);
         }
      } else {
         String title = ContentSettings.getTitle(this.viewerParams, this.bookContent);
         Toolbar bar = this.toolbar;
         if (bar != null) {
            bar.setTitle(title);
         }

         String subtitle = ContentSettings.getAuthor(this.viewerParams, this.bookContent);
         bar = this.toolbar;
         if (bar != null) {
            bar.setSubtitle(subtitle);
         }
      }
   }

   /**
    * Inflates a fresh bottom menu and drops the thumbnail preview when the option says false. It
    * then stops the old controls' tile workers and clears their cache, installs new
    * ViewerControls, and refreshes their state before attaching the layout.
    */
   public final void rebuildMenu() {
      if (this.menuContainer.getChildCount() > 0) {
         this.menuContainer.removeAllViews();
      }

      ViewGroup parent = this.menuContainer;
      LayoutInflater inflater = this.getLayoutInflater();
      View menuLayout = inflater.inflate(R.layout.viewer_bottom_menu, parent, false);

      if (this.viewerParams != null) {
         Serializable data = (Serializable)this.viewerParams.chapterData.get("OPT_THUMBNAIL_PREVIEW_ENABLED");
         boolean previewEnabled = true;

         // A value that is not a Boolean counts as enabled, and so does a missing one.
         if (data != null) {
            try {
               previewEnabled = (Boolean)data;
            } catch (ClassCastException e) {
               previewEnabled = true;
            }
         }

         if (!previewEnabled) {
            View previewView = menuLayout.findViewById(R.id.thumbnail_preview);
            if (previewView != null && menuLayout instanceof ViewGroup) {
               ((ViewGroup)menuLayout).removeView(previewView);
            }
         }
      }

      if (this.viewerControls != null) {
         AppHelper gallery = this.viewerControls.appHelper;

         if (gallery != null) {
            // Each non-null worker of the old controls is marked stopped and interrupted before
            // the controls are replaced; onDestroy does the same at teardown.
            TileWorker[] tasks = ((PluginBridge)gallery.fourth).tertiary;
            int taskCount = tasks.length;

            for(int i = 0; i < taskCount; ++i) {
               TileWorker task = tasks[i];
               if (task != null) {
                  task.stopped = true;
                  task.interrupt();
               }
            }
         }

         LayoutConfig slideCache = this.viewerControls.layoutConfig;
         if (slideCache != null) {
            slideCache.cache.evictAll();
            this.viewerControls.layoutConfig.initialized = true;
         }
      }

      // updateMenuState runs before the layout is added, so the new controls start with the right
      // enabled states and slider position.
      this.viewerControls = new ViewerControls((SimpleCpvActivity)this, menuLayout);
      this.updateMenuState();
      this.menuContainer.addView(menuLayout);
   }

   /**
    * Replaces any existing toolbar with a freshly inflated one that has full width and
    * wrap-content height. The new toolbar keeps the stored visibility and gets the toolbar insets,
    * and then its menu and colors are refilled. onConfigurationChanged calls this so the inflated
    * layout reflects the new configuration.
    */
   public final void setupToolbar() {
      ViewGroup parent = (ViewGroup)this.findViewById(R.id.viewer_root);

      LayoutInflater inflater = this.getLayoutInflater();
      Toolbar newToolbar = (Toolbar)inflater.inflate(R.layout.viewer_toolbar, parent, false);

      if (newToolbar != null) {
         newToolbar.setNavigationOnClickListener(this.navigationClickListener);
      }

      Toolbar oldToolbar = this.toolbar;
      if (oldToolbar != null) {
         parent.removeView(oldToolbar);
      }

      this.toolbar = newToolbar;
      if (newToolbar != null) {
         newToolbar.setVisibility(this.toolbarVisibility);
         parent.addView(newToolbar, new ViewGroup.LayoutParams(-1, -2));
         applyInsets(newToolbar, this.getToolbarInsets());
      }

      this.updateMenuItems();
      this.applyTheme();
   }

   /**
    * Refills the toolbar menu: from the fragment when it is a MenuHost, otherwise with one of
    * three menus chosen by the parameters. Without a toolbar, nothing happens.
    */
   public final void updateMenuItems() {
      Toolbar bar = this.toolbar;
      Menu menu;
      if (bar != null) {
         menu = bar.getMenu();
      } else {
         menu = null;
      }

      if (menu != null) {
         // The menu is cleared before every refill. A MenuHost fragment supplies its own items and
         // click listener.
         menu.clear();

         Fragment fragment = this.currentFragment;
         if (fragment instanceof MenuHost) {
            MenuHost menuFragment = (MenuHost)fragment;

            menuFragment.onCreateMenu(menu, this.getMenuInflater());

            Toolbar.OnMenuItemClickListener itemClickListener = menuFragment.getMenuProvider();
            bar = this.toolbar;

            if (bar != null) {
               bar.setOnMenuItemClickListener(itemClickListener);
            }
         } else {
            ContentSettings params = this.viewerParams;
            if (params != null) {
               // Only the low byte of flags is compared. Without parameters this throws, but only
               // when a toolbar exists.
               if ((params.flags & 0xFF) == 3) {
                  // The low byte 3 selects the online menu before the layout check; for example,
                  // flags 0x103 also match.
                  this.getMenuInflater().inflate(R.menu.viewer_online, menu);
               } else if (params.isFixedLayout()) {
                  this.getMenuInflater().inflate(R.menu.viewer_fixed, menu);
               } else {
                  this.getMenuInflater().inflate(R.menu.viewer_reflow, menu);
               }

               ReaderMenuHandler itemClickListener = new ReaderMenuHandler(this, 1);
               bar = this.toolbar;

               if (bar != null) {
                  bar.setOnMenuItemClickListener(itemClickListener);
               }
            } else {
               throw new IllegalStateException();
            }
         }
      }
   }

   /**
    * Removes the current fragment, with an exit animation when asked. currentFragment is cleared
    * before the bar updates, because updateStatusBar and updateNavBars read it to decide whether
    * the bars stay visible. The menu and theme are refreshed even when no fragment was shown.
    */
   public final void hideFragment(boolean animate) {
      if (this.currentFragment != null) {
         int exitAnimation;
         if (animate) {
            exitAnimation = R.anim.viewer_hide;
         } else {
            exitAnimation = 0;
         }

         FragmentManager fragmentManager = this.getSupportFragmentManager();
         fragmentManager.beginTransaction()
               .setCustomAnimations(0, exitAnimation, 0, 0)
               .remove(this.currentFragment)
               .commit();

         this.currentFragment = null;

         this.updateStatusBar();
         this.updateNavBars();
      }

      this.updateMenuItems();
      this.applyTheme();
   }

   /**
    * Deletes this book's marker row with the given id inside a transaction, then removes the
    * marker from markerMap and from the paged engine.
    */
   public final void removeMarker(String markerId) {
      if (this.viewerParams != null) {
         MarkerRepository helper = this.databaseHelper;

         String[] args = new String[]{this.viewerParams.contentKey, markerId};
         SQLiteDatabase db = (SQLiteDatabase)helper.store.target;

         // The delete is marked successful before endTransaction, so the transaction commits.
         db.beginTransaction();
         db.delete("marker", "content_key = ? AND id = ?", args);
         db.setTransactionSuccessful();
         db.endTransaction();
      }

      // Only known markers are removed from the view, and only the paged engine is told about it.
      if ((Annotation)this.markerMap.get(markerId) != null) {
         String[] ids = new String[]{markerId};
         this.markerMap.remove(ids[0]);

         BookPageView view = this.pageView;

         if (view.pagedSurfaceView != null) {
            String id = ids[0];
            if (id != null) {
               view.textHighlightData.removeById(id);

               PageLoader observers = view.pageLoader;
               if (observers != null) {
                  ArrayList list = observers.queue.pending;
                  int count = list.size();

                  for(int index = 0; index < count; ++index) {
                     ((PageLoadTask)list.get(index)).pending.add(id);
                  }
               }

               view.pagedSurfaceView.removeMarker(id);
            }
         }
      }
   }

   /**
    * Restarts a running countdown from its full duration. When auto play is off the countdown is
    * null, so nothing starts.
    */
   public final void resetAutoPlay() {
      CountDownTimer timer = this.autoPlayController.countdown;

      if (timer != null) {
         timer.cancel();
         timer.start();
      }
   }

   /**
    * Puts the fragment in the container under the tag FRAGMENT, which onCreate uses to find it
    * again after recreation. Passing the fragment already shown does nothing.
    */
   public final void showFragment(Fragment fragment, boolean animate) {
      if (this.currentFragment != fragment) {
         this.currentFragment = fragment;

         int enterAnimation;
         if (animate) {
            enterAnimation = R.anim.viewer_show;
         } else {
            enterAnimation = 0;
         }

         FragmentManager fragmentManager = this.getSupportFragmentManager();
         fragmentManager.beginTransaction()
               .setCustomAnimations(enterAnimation, 0, 0, 0)
               .replace(R.id.fragment_container, this.currentFragment, "FRAGMENT")
               .commit();

         // Runs after currentFragment is set, since both bar checks treat a shown fragment as
         // visible UI.
         this.updateStatusBar();
         this.updateNavBars();
      }
   }

   /**
    * Shows the toolbar and the bottom menu, each only when it is hidden, so parts already visible
    * do not replay the animation. Selection, search query and keyboard are cleared first.
    */
   public final void showMenu(boolean animate) {
      this.clearSelection();

      View view = this.toolbar;
      if (view == null || view.getVisibility() != 0) {
         Animation animation = null;

         if (animate) {
            Context context = this.getApplicationContext();
            animation = AnimationUtils.loadAnimation(context, R.anim.viewer_show);
         }

         // Stored so that a toolbar recreated by setupToolbar comes back visible.
         this.toolbarVisibility = 0;
         view = this.toolbar;

         if (view != null) {
            view.setVisibility(View.VISIBLE);

            if (animation != null) {
               this.toolbar.startAnimation(animation);
            }
         }
      }

      if (!this.isMenuVisible()) {
         this.menuContainer.setVisibility(View.VISIBLE);

         if (animate) {
            this.menuContainer.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.viewer_show));
         }
      }

      this.updateStatusBar();
      this.updateNavBars();
   }

   /**
    * Searches only while a page is displayed, meaning the first visible page is 1 or higher, and
    * the query is non-empty. Results go to searchCallback, and the query stays in searchQuery
    * until clearSelection.
    */
   public final void search(String query) {
      int[] pages = this.pageView.getCurrentPageNumbers();
      int first = -1;

      if (pages != null && pages.length > 0) {
         first = pages[0];
      }

      if (first >= 1 && !TextUtils.isEmpty(query)) {
         this.searchQuery = query;

         this.pageView.searchText(query, SEARCH_OPTIONS, this.searchCallback);
      }
   }

   public final void stopAutoPlay() {
      CountdownController controller = this.autoPlayController;

      // Locking the controller keeps this check, cancel and clear from interleaving with other
      // code synchronized on the same controller.
      synchronized (controller) {
         CountDownTimer timer = controller.countdown;
         if (timer == null) {
            return;
         }

         // The timer is cleared before the listener runs, because updateMenuState treats a
         // non-null countdown as "auto play running".
         timer.cancel();
         controller.countdown = null;

         BaseViewerActivity listener = controller.listener;
         if (listener != null) {
            listener.updateMenuState();
         }
      }
   }

   /**
    * Asks the page view for the current position; the callback receives the parameters held at the
    * moment of the call. Nothing happens before parameters are set.
    */
   public final void reloadBook() {
      if (this.viewerParams == null) {
         return;
      }

      ContentSettings params = this.viewerParams;

      // The parameters are captured at call time and handed to the callback.
      this.pageView.requestCurrentPosition(new ReaderUriCallback(this, params, 0));
   }

   /**
    * Brings the bottom controls and the bookmark item in line with page count, reading direction,
    * auto play and jump history, then updates the slider. It does nothing until rebuildMenu has
    * created the controls.
    */
   public final void updateMenuState() {
      if (this.viewerControls == null) {
         return;
      }

      int totalPages = this.pageView.getTotalPageCount();
      // With no pages, the slider is disabled and the label shows the placeholder; updateSlider
      // then returns early for such a count.
      if (totalPages < 1) {
         SignInDialogController dialog = this.viewerControls.signInController;
         if (dialog != null) {
            ((Slider)dialog.owner).setEnabled(false);
         }

         ViewerControls controls = this.viewerControls;
         String text = this.getString(R.string.page_label_placeholder);
         TextView label = controls.messageView;
         if (label != null) {
            label.setText(text);
         }
      } else {
         SignInDialogController dialog = this.viewerControls.signInController;
         if (dialog != null) {
            ((Slider)dialog.owner).setEnabled(true);
         }
      }

      ViewerControls controls = this.viewerControls;
      boolean isRtl = isRightToLeft(this.bookContent);
      SignInDialogController dialog = controls.signInController;
      // The slider holder's cancelable field stores the right-to-left flag. When the flag changes,
      // the active and inactive track tint lists swap.
      if (dialog != null && dialog.cancelable != isRtl) {
         dialog.cancelable = isRtl;
         ColorStateList lightList = (ColorStateList)dialog.message;
         ColorStateList darkList = (ColorStateList)dialog.positiveText;
         Slider slider = (Slider)dialog.owner;
         if (isRtl) {
            slider.setTrackActiveTintList(darkList);
            slider.setTrackInactiveTintList(lightList);
         } else {
            slider.setTrackActiveTintList(lightList);
            slider.setTrackInactiveTintList(darkList);
         }
      }

      AppHelper gallery = controls.appHelper;
      if (gallery != null) {
         LinearLayoutManager layoutManager = (LinearLayoutManager)gallery.second;
         // The thumbnail strip is reversed for right-to-left books, and setReverseLayout is only
         // called when the value changes.
         if (isRtl != layoutManager.getReverseLayout()) {
            layoutManager.setReverseLayout(isRtl);
         }
      }

      // While auto play runs, play is hidden and stop is shown, and previous, next, the tocButton
      // and the add-bookmark item are disabled.
      boolean isAutoScrolling = this.autoPlayController.countdown != null;

      ViewerControls buttons = this.viewerControls;
      View playButton = buttons.playButton;
      if (playButton != null) {
         playButton.setVisibility(isAutoScrolling ? View.INVISIBLE : View.VISIBLE);
      }

      View stopButton = buttons.stopButton;
      if (stopButton != null) {
         stopButton.setVisibility(isAutoScrolling ? View.VISIBLE : View.INVISIBLE);
      }

      buttons = this.viewerControls;
      boolean interactive = !isAutoScrolling;
      View prevButton = buttons.prevButton;
      if (prevButton != null) {
         prevButton.setEnabled(interactive);
      }

      buttons = this.viewerControls;
      // The jump back button depends only on a held jump URI, so it stays enabled during auto
      // play.
      boolean hasSearch = this.jumpHistoryUri != null;
      View searchButton = buttons.jumpBackButton;
      if (searchButton != null) {
         searchButton.setEnabled(hasSearch);
      }

      buttons = this.viewerControls;
      boolean canUndo = !isAutoScrolling && !this.jumpHistory.isEmpty();
      View undoButton = buttons.tocButton;
      if (undoButton != null) {
         undoButton.setEnabled(canUndo);
      }

      buttons = this.viewerControls;
      View nextButton = buttons.nextButton;
      if (nextButton != null) {
         nextButton.setEnabled(interactive);
      }

      MenuItem menuItem = null;
      Toolbar bar = this.toolbar;
      Menu menu;
      if (bar != null) {
         menu = bar.getMenu();
      } else {
         menu = null;
      }

      if (menu != null) {
         menuItem = menu.findItem(R.id.menu_add_bookmark);
      }

      if (menuItem != null) {
         menuItem.setEnabled(interactive);
      }

      this.updateSlider();
   }

   /**
    * In dark theme the navigation bars stay shown. Otherwise they hide only when no keyboard,
    * bottom menu or fragment is visible, and they show again when any one is. navigationBarsShown
    * prevents repeated show calls, while hide is issued on every call that hides.
    */
   public final void updateNavBars() {
      if (this.isDarkTheme()) {
         if (!this.navigationBarsShown) {
            this.navigationBarsShown = true;
            this.insetsController.show(WindowInsetsCompat.Type.navigationBars());
         }
      } else {
         boolean keyboardShown;
         if (Build.VERSION.SDK_INT >= 30) {
            keyboardShown = this.keyboardVisible;
         } else if (!this.isDarkTheme()) {
            // Treat a visible frame shrunk by more than 15% as an open soft keyboard
            Rect r = this.visibleFrame();
            int screenH = this.getContentRoot().getHeight();
            // Example: with a frame height of 2000 px and a visible bottom of 1500, 500 > 300, so
            // the keyboard counts as open.
            keyboardShown = screenH - r.bottom > screenH * 0.15F;
         } else {
            keyboardShown = false;
         }

         if (!keyboardShown && !this.isMenuVisible() && this.currentFragment == null) {
            this.navigationBarsShown = false;
            this.insetsController.hide(WindowInsetsCompat.Type.navigationBars());
         } else if (!this.navigationBarsShown) {
            this.navigationBarsShown = true;
            this.insetsController.show(WindowInsetsCompat.Type.navigationBars());
         }
      }
   }

   /**
    * Reads the viewer preferences and applies them to the window, the page view and the content.
    * Each layout setting is compared with the current configuration and only written when it
    * differs. Any change sets scheduleReload, so one refresh at the end redraws for all changes.
    * Unknown stored names throw IllegalArgumentException, and null ones throw
    * NullPointerException.
    */
   public final void applyPreferences() {
      SharedPreferences prefs = this.getSharedPreferences("jp.welvimex.android.publus.viewer_preferences", 0);
      Context ctx = this.getApplicationContext();

      // Orientation is only forced below API 31, or on screens whose smallest width is under 600
      // dp.
      if (Build.VERSION.SDK_INT < 31 || ctx.getResources().getConfiguration().smallestScreenWidthDp < 600) {
         int orientationType = 1;

         // A stored name that fails to parse leaves type 1, so the orientation stays unspecified.
         try {
            orientationType = parseOrientation(prefs.getString(this.getString(R.string.pref_orientation), this.getString(R.string.default_orientation)));
         } catch (Exception ignored) {
         }

         // Types 1 to 5 map to the platform values -1 (unspecified), 1 (portrait), 0 (landscape),
         // 9 (reverse portrait) and 8 (reverse landscape); for example, type 3 requests 0.
         int requested = 1;
         if (orientationType != 1) {
            if (orientationType != 2) {
               if (orientationType != 3) {
                  if (orientationType != 4) {
                     if (orientationType != 5) {
                        throw null;
                     }

                     requested = 8;
                  } else {
                     requested = 9;
                  }
               } else {
                  requested = 0;
               }
            }
         } else {
            requested = -1;
         }

         this.setRequestedOrientation(requested);
      }

      int brightness;
      // Choosing system brightness yields 0, which the clamp below turns into -1.
      if (prefs.getBoolean(this.getString(R.string.pref_use_system_brightness), this.getResources().getBoolean(R.bool.use_system_brightness))) {
         brightness = 0;
      } else {
         brightness = prefs.getInt(this.getString(R.string.pref_brightness), this.getResources().getInteger(R.integer.brightness));
      }

      // A negative value keeps the system brightness
      if (brightness <= 0) {
         brightness = -1;
      } else if (brightness > 100) {
         brightness = 100;
      }

      Window window = this.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      // The percent becomes the window's 0 to 1 value. For example, 40 gives 0.4, 150 is clamped
      // to 100 and gives 1.0, and -1 gives -0.01.
      attributes.screenBrightness = brightness / 100.0F;
      window.setAttributes(attributes);

      String tapAction = prefs.getString(this.getString(R.string.pref_tap_action), this.getString(R.string.default_tap_action));
      if (tapAction == null) {
         throw new NullPointerException("Name is null");
      }

      int tapType;
      if (tapAction.equals("NORMAL")) {
         tapType = 1;
      } else if (tapAction.equals("NEXT")) {
         tapType = 2;
      } else {
         if (!tapAction.equals("NONE")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.TapAction.".concat(tapAction));
         }

         tapType = 3;
      }

      this.tapActionType = tapType;

      // Scroll books get the scroll page turn, and other books the slide.
      PageTurnMode animationType = this.isScrollLayout() ? PageTurnMode.SCROLL : PageTurnMode.SLIDE;
      this.pageView.setPageAnimationType(animationType);

      // Any animation choice other than the none entry gives a 250 ms slide; the none entry gives
      // 0.
      if (!prefs.getString(this.getString(R.string.pref_page_animation), this.getString(R.string.default_page_animation)).equals(this.getString(R.string.page_animation_none))) {
         this.pageView.setSlideAnimationDuration(250);
      } else {
         this.pageView.setSlideAnimationDuration(0);
      }

      // Keep scale is only set for paged books, and scroll books leave it as it was.
      if (!this.isScrollLayout()) {
         boolean keepScale = prefs.getBoolean(this.getString(R.string.pref_keep_scale), this.getResources().getBoolean(R.bool.keep_scale));
         this.pageView.setKeepScale(keepScale);
      }

      // These three values never trigger a reload; turnAutoPlayPage reads the repeat flag and the
      // direction.
      this.autoPlaySeconds = prefs.getInt(this.getString(R.string.pref_auto_play_seconds), this.getResources().getInteger(R.integer.auto_play_seconds));
      this.autoPlayRepeat = prefs.getBoolean(this.getString(R.string.pref_auto_play_repeat), this.getResources().getBoolean(R.bool.auto_play_repeat));

      String autoPlayPref = prefs.getString(this.getString(R.string.pref_auto_play_direction), this.getString(R.string.default_auto_play_direction));
      if (autoPlayPref == null) {
         throw new NullPointerException("Name is null");
      }

      int direction;
      if (autoPlayPref.equals("FORWARD")) {
         direction = 1;
      } else if (autoPlayPref.equals("REVERSE")) {
         direction = 2;
      } else {
         if (!autoPlayPref.equals("RANDOM")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.AutoPlayDirection.".concat(autoPlayPref));
         }

         direction = 3;
      }

      this.autoPlayDirection = direction;

      boolean scheduleReload = false;

      // Scroll books, or the text scroll preference, set layout value 2; with that value,
      // getTapDirection returns 1 or 2 instead of 3 or 4.
      boolean showTulips = this.isScrollLayout() || prefs.getBoolean(this.getString(R.string.pref_text_scroll), this.getResources().getBoolean(R.bool.text_scroll));
      int pageLayout = showTulips ? 2 : 1;

      PageInfo config = this.pageView.getConfiguration();
      if (config.endX != pageLayout) {
         config.endX = pageLayout;
         scheduleReload = true;
      }

      if (!this.isScrollLayout()) {
         // Landscape spread only applies to paged books: SINGLE becomes 1, SINGLE_SCROLLABLE 2 and
         // DOUBLE 3, stored in fitMode.
         String savedLayout = prefs.getString(this.getString(R.string.pref_landscape_spread), this.getString(R.string.default_landscape_spread));
         if (savedLayout == null) {
            throw new NullPointerException("Name is null");
         }

         int layoutMode;
         if (savedLayout.equals("SINGLE")) {
            layoutMode = 1;
         } else if (savedLayout.equals("SINGLE_SCROLLABLE")) {
            layoutMode = 2;
         } else {
            if (!savedLayout.equals("DOUBLE")) {
               throw new IllegalArgumentException(
                  "No enum constant com.talbeza.bookreader.Configuration.LandscapeSyntheticSpread.".concat(savedLayout));
            }

            layoutMode = 3;
         }

         config = this.pageView.getConfiguration();
         if (config.fitMode != layoutMode) {
            config.fitMode = layoutMode;
            scheduleReload = true;
         }
      }

      if (this.bookContent instanceof ElementLayout) {
         WritingMode pageDirection = ((SimpleCpvActivity)this).pageDirection;

         // An image list needs the page direction set on the SimpleCpvActivity first, otherwise
         // this throws.
         if (pageDirection == null) {
            throw new IllegalStateException();
         }

         ElementLayout epubContent = (ElementLayout)this.bookContent;
         if (epubContent.writingMode != pageDirection) {
            epubContent.writingMode = pageDirection;

            try {
               PageItemSource loader = epubContent.getValue();
               boolean isRtl = pageDirection == WritingMode.RIGHT_TO_LEFT;

               // Only an archive page source can switch direction. Any other source throws
               // UnsupportedOperationException, which the catch below does not handle.
               if (!(loader instanceof ArchivePageSource)) {
                  throw new UnsupportedOperationException();
               }

               loader.enabled = isRtl;
               epubContent.setPageSpread(epubContent.pageSpread);
            } catch (ResourceException ignored) {
            }

            // After a direction change, spread 3 becomes 4 and 4 becomes 3, matching the image
            // spread rule below; for example, a left-to-right spread of 3 turns into 4 for right
            // to left.
            int spread = epubContent.pageSpread - 1;
            if (spread == 2) {
               epubContent.setPageSpread(4);
            } else if (spread == 3) {
               epubContent.setPageSpread(3);
            }

            scheduleReload = true;
         }
      }

      if (this.bookContent instanceof ElementLayout && !this.isScrollLayout()) {
         ElementLayout epubContent = (ElementLayout)this.bookContent;
         int pageMode = 2;

         // Any image spread other than SINGLE gives two pages: 3 for left to right and 4
         // otherwise. SINGLE gives 2.
         if (!"SINGLE".equals(prefs.getString(this.getString(R.string.pref_image_spread), this.getString(R.string.default_image_spread)))) {
            if (epubContent.writingMode == WritingMode.LEFT_TO_RIGHT) {
               pageMode = 3;
            } else {
               pageMode = 4;
            }
         }

         if (epubContent.pageSpread != pageMode) {
            epubContent.setPageSpread(pageMode);
            scheduleReload = true;
         }
      }

      String savedFont = prefs.getString(this.getString(R.string.pref_font_face), this.getString(R.string.default_font_face));
      if (savedFont == null) {
         throw new NullPointerException("Name is null");
      }

      int face;
      // AUTHOR, SERIF and SANS_SERIF become 1, 2 and 3, stored in columnMode.
      if (savedFont.equals("AUTHOR")) {
         face = 1;
      } else if (savedFont.equals("SERIF")) {
         face = 2;
      } else {
         if (!savedFont.equals("SANS_SERIF")) {
            throw new IllegalArgumentException(
               "No enum constant com.talbeza.bookreader.Configuration.FontFace.".concat(savedFont));
         }

         face = 3;
      }

      config = this.pageView.getConfiguration();
      if (config.columnMode != face) {
         config.columnMode = face;
         scheduleReload = true;
      }

      int fontSize = prefs.getInt(this.getString(R.string.pref_font_size), this.getResources().getInteger(R.integer.font_size));
      // The stored size is multiplied by ten into a percent, so 10 becomes 100 and 12 becomes 120.
      // A result of zero or less throws, but only when it differs from the current value.
      int scaledFontSize = fontSize * 10;

      PageInfo configVw = this.pageView.getConfiguration();
      if (configVw.fontSizePercent != scaledFontSize) {
         if (scaledFontSize <= 0) {
            throw new IllegalArgumentException();
         }

         configVw.fontSizePercent = scaledFontSize;
         scheduleReload = true;
      }

      String savedColor = prefs.getString(this.getString(R.string.pref_text_color), this.getString(R.string.default_text_color));
      if (savedColor == null) {
         throw new NullPointerException("Name is null");
      }

      int fgType;
      if (savedColor.equals("AUTHOR")) {
         fgType = 1;
      } else if (savedColor.equals("WHITE")) {
         fgType = 2;
      } else if (savedColor.equals("BLACK")) {
         fgType = 3;
      } else if (savedColor.equals("SEPIA")) {
         fgType = 4;
      } else {
         if (!savedColor.equals("GRAY")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.ForegroundColor.".concat(savedColor));
         }

         fgType = 5;
      }

      int fgColor;
      // AUTHOR maps to 0 and the other names to fixed ARGB ints. The background color below uses
      // the same table.
      switch (fgType) {
         case 1:
            fgColor = 0;
            break;
         case 2:
            fgColor = -1;
            break;
         case 3:
            fgColor = -16777216;
            break;
         case 4:
            fgColor = -1060188;
            break;
         case 5:
            fgColor = -7829368;
            break;
         default:
            throw null;
      }

      PageInfo configFg = this.pageView.getConfiguration();
      if (configFg.textColor != fgColor) {
         configFg.textColor = fgColor;
         scheduleReload = true;
      }

      String savedBg = prefs.getString(this.getString(R.string.pref_background_color), this.getString(R.string.default_background_color));
      if (savedBg == null) {
         throw new NullPointerException("Name is null");
      }

      int bgType;
      if (savedBg.equals("AUTHOR")) {
         bgType = 1;
      } else if (savedBg.equals("WHITE")) {
         bgType = 2;
      } else if (savedBg.equals("BLACK")) {
         bgType = 3;
      } else if (savedBg.equals("SEPIA")) {
         bgType = 4;
      } else {
         if (!savedBg.equals("GRAY")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.BackgroundColor.".concat(savedBg));
         }

         bgType = 5;
      }

      int bgColor;
      switch (bgType) {
         case 1:
            bgColor = 0;
            break;
         case 2:
            bgColor = -1;
            break;
         case 3:
            bgColor = -16777216;
            break;
         case 4:
            bgColor = -1060188;
            break;
         case 5:
            bgColor = -7829368;
            break;
         default:
            throw null;
      }

      PageInfo configBg = this.pageView.getConfiguration();
      if (configBg.pageBackgroundColor != bgColor) {
         configBg.pageBackgroundColor = bgColor;
         scheduleReload = true;
      }

      PageInfo configImg = this.pageView.getConfiguration();
      // backgroundColor is set to -1 on every call, and it only counts as a change when it held
      // another value.
      if (configImg.backgroundColor != -1) {
         configImg.backgroundColor = -1;
         scheduleReload = true;
      }

      String savedLineHeight = prefs.getString(this.getString(R.string.pref_line_height), this.getString(R.string.default_line_height));
      if (savedLineHeight == null) {
         throw new NullPointerException("Name is null");
      }

      int lineHeightType;
      if (savedLineHeight.equals("AUTHOR")) {
         lineHeightType = 1;
      } else if (savedLineHeight.equals("SMALL")) {
         lineHeightType = 2;
      } else if (savedLineHeight.equals("MEDIUM")) {
         lineHeightType = 3;
      } else {
         if (!savedLineHeight.equals("LARGE")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.LineHeight.".concat(savedLineHeight));
         }

         lineHeightType = 4;
      }

      float ratio;
      // AUTHOR maps to -1.0; the other names map to the line spacing values 1.2, 1.7 and 2.2.
      switch (lineHeightType) {
         case 1:
            ratio = -1.0F;
            break;
         case 2:
            ratio = 1.2F;
            break;
         case 3:
            ratio = 1.7F;
            break;
         case 4:
            ratio = 2.2F;
            break;
         default:
            throw null;
      }

      PageInfo configRatio = this.pageView.getConfiguration();
      if (configRatio.lineSpacing != ratio) {
         configRatio.lineSpacing = ratio;
         scheduleReload = true;
      }

      String savedMargin = prefs.getString(this.getString(R.string.pref_margin), this.getString(R.string.default_margin));
      if (savedMargin == null) {
         throw new NullPointerException("Name is null");
      }

      int marginType;
      if (savedMargin.equals("NONE")) {
         marginType = 1;
      } else if (savedMargin.equals("SMALL")) {
         marginType = 2;
      } else if (savedMargin.equals("MEDIUM")) {
         marginType = 3;
      } else {
         if (!savedMargin.equals("LARGE")) {
            throw new IllegalArgumentException(
               "No enum constant jp.welvimex.android.publus.viewer.CpvActivity.Margin.".concat(savedMargin));
         }

         marginType = 4;
      }

      // Each margin name gives left/top/right/bottom values: NONE 0/0/0/0, SMALL 6/12/6/12, MEDIUM
      // 10/24/10/24 and LARGE 14/30/14/30. The two sides always match, and top equals bottom.
      int marginLeft;
      switch (marginType) {
         case 1:
            marginLeft = 0;
            break;
         case 2:
            marginLeft = 6;
            break;
         case 3:
            marginLeft = 10;
            break;
         case 4:
            marginLeft = 14;
            break;
         default:
            throw null;
      }

      int marginTop;
      switch (marginType) {
         case 1:
            marginTop = 0;
            break;
         case 2:
            marginTop = 12;
            break;
         case 3:
            marginTop = 24;
            break;
         case 4:
            marginTop = 30;
            break;
         default:
            throw null;
      }

      int marginRight;
      switch (marginType) {
         case 1:
            marginRight = 0;
            break;
         case 2:
            marginRight = 6;
            break;
         case 3:
            marginRight = 10;
            break;
         case 4:
            marginRight = 14;
            break;
         default:
            throw null;
      }

      int marginBottom;
      switch (marginType) {
         case 1:
            marginBottom = 0;
            break;
         case 2:
            marginBottom = 12;
            break;
         case 3:
            marginBottom = 24;
            break;
         case 4:
            marginBottom = 30;
            break;
         default:
            throw null;
      }

      Margins newMargin = new Margins(marginLeft, marginTop, marginRight, marginBottom);

      PageInfo configMargin = this.pageView.getConfiguration();
      Margins curr = configMargin.margins;
      // Margins are compared field by field, so equal values are not replaced and cause no reload.
      if (!(curr.left == marginLeft && curr.top == marginTop && curr.right == marginRight && curr.bottom == marginBottom)) {
         configMargin.margins = newMargin;
         scheduleReload = true;
      }

      boolean vertical = prefs.getBoolean(this.getString(R.string.pref_vertical_writing), this.getResources().getBoolean(R.bool.vertical_writing));

      PageInfo configVertical = this.pageView.getConfiguration();
      if (configVertical.vertical != vertical) {
         configVertical.vertical = vertical;
         scheduleReload = true;
      }

      // Spacing is 0 for scroll books; otherwise it is the parameters' maxRetries value, or 10
      // when there are no parameters.
      int startItem = 10;
      if (this.isScrollLayout()) {
         startItem = 0;
      } else if (this.viewerParams != null) {
         startItem = this.viewerParams.maxRetries;
      }

      PageInfo configStart = this.pageView.getConfiguration();
      if (configStart.spacing != startItem) {
         configStart.spacing = startItem;
         scheduleReload = true;
      }

      PageInfo configFont = this.pageView.getConfiguration();
      // Any user style sheet is cleared to the empty string.
      if (!configFont.userStyleSheet.equals("")) {
         configFont.userStyleSheet = "";
         scheduleReload = true;
      }

      // All changes above end in this single refresh; when nothing changed, the layout is left
      // alone.
      if (scheduleReload) {
         this.pageView.refreshLayout();
         this.updateMenuState();
      }
   }

   /**
    * In dark theme the status bars stay shown. Otherwise bottomBarMode decides. Mode 1 shows them
    * with visible UI, or when the cutout inset is at least the status bar inset and positive. Mode
    * 2 hides them. Other modes, including the fixed 3, show them only while the menu or a fragment
    * is visible.
    */
   public final void updateStatusBar() {
      if (this.isDarkTheme()) {
         if (!this.statusBarsShown) {
            this.statusBarsShown = true;
            this.insetsController.show(WindowInsetsCompat.Type.statusBars());
         }
      } else {
         boolean uiShown = this.isMenuVisible() || this.currentFragment != null;
         boolean show;

         switch (this.bottomBarMode - 1) {
            case 0:
               int systemTop = this.systemBarInsets.top;
               int cutoutTop = this.cutoutInsets.top;
               // Example: a status inset of 80 and a cutout of 90 give true; a cutout of 0 gives
               // false unless UI is shown.
               show = uiShown || (systemTop <= cutoutTop && cutoutTop > 0);
               break;
            case 1:
               show = false;
               break;
            default:
               show = uiShown;
         }

         if (show) {
            if (!this.statusBarsShown) {
               this.statusBarsShown = true;
               this.insetsController.show(WindowInsetsCompat.Type.statusBars());
            }
         } else {
            this.statusBarsShown = false;
            this.insetsController.hide(WindowInsetsCompat.Type.statusBars());
         }
      }
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.resetAutoPlay();
      this.setupToolbar();
      this.rebuildMenu();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_viewer);

      ViewGroup root = (ViewGroup)this.findViewById(R.id.viewer_root);

      Window window = this.getWindow();
      this.insetsController = new WindowInsetsControllerCompat(window, this.getContentRoot());

      WindowInsetsControllerCompat controller = this.insetsController;
      controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

      // Content is laid out under the system bars, so insets are handled by listenToInsets below.
      WindowCompat.setDecorFitsSystemWindows(window, false);

      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= 30) {
         // The backgrounds take the insets controller, so the controller has to be created first.
         // On API 30+ the system bar colors are transparent so these background views show
         // through.
         this.systemBarBackgrounds = new SystemBarBackgrounds((ViewGroup)this.getContentRoot(), this.insetsController);

         // Content may extend into cutout areas on every edge on API 30 and later, and only on
         // short edges on 28 and 29.
         window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
         window.setStatusBarContrastEnforced(false);
         window.setNavigationBarContrastEnforced(false);
         window.setStatusBarColor(0);
         window.setNavigationBarColor(0);
      } else if (sdk >= 28) {
         window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      }

      this.listenToInsets(root);

      FragmentManager fm = this.getSupportFragmentManager();
      FragmentCallbacks adapter = new FragmentCallbacks(this);
      fm.addFragmentOnAttachListener(adapter);

      ReaderMenuHandler dialogListener1 = new ReaderMenuHandler(this, 2);
      FragmentManager fm2 = this.getSupportFragmentManager();
      // Each dialog key gets its own handler variant: 2 for an external link, 3 for deleting a
      // marker and 4 for the error finish dialog.
      MessagingUtils.setFragmentResultListener(DIALOG_EXTERNAL_LINK, fm2, this, dialogListener1);

      ReaderMenuHandler dialogListener2 = new ReaderMenuHandler(this, 3);
      FragmentManager fm3 = this.getSupportFragmentManager();
      MessagingUtils.setFragmentResultListener(DIALOG_DELETE_MARKER, fm3, this, dialogListener2);

      ReaderMenuHandler dialogListener3 = new ReaderMenuHandler(this, 4);
      FragmentManager fm4 = this.getSupportFragmentManager();
      MessagingUtils.setFragmentResultListener(DIALOG_ERROR_FINISH, fm4, this, dialogListener3);

      BackPressedCallback backCallback = this.backPressedCallback;
      if (backCallback != null) {
         this.getOnBackPressedDispatcher().addCallback(this, backCallback);
      }

      // A fragment restored after recreation is found by the tag that showFragment uses.
      this.currentFragment = this.getSupportFragmentManager().findFragmentByTag("FRAGMENT");
      this.pageView = (BookPageViewExt)this.findViewById(R.id.page_view);
      this.menuContainer = (ViewGroup)this.findViewById(R.id.menu_container);
      this.contentContainer = (ViewGroup)this.findViewById(R.id.content_container);
      this.footerContainer = (ViewGroup)this.findViewById(R.id.footer_container);
      this.fragmentContainer = (ViewGroup)this.findViewById(R.id.fragment_container);
      this.dimView = this.findViewById(R.id.dim_view);

      GestureDetector gestureDetector = new GestureDetector(this.getApplicationContext(), new GestureHandler(this, 1));
      this.pageView.setGestureDetector(gestureDetector);

      TapGestureHandler tapListener = new TapGestureHandler(this);
      this.pageView.setTapEventListener(tapListener);

      ViewerBinder scaleListener = new ViewerBinder(this);
      this.pageView.setScaleListener(scaleListener);

      ViewerCallbackBinder scrollListener = new ViewerCallbackBinder(this);
      this.pageView.setScrollListener(scrollListener);

      DocumentReadyListener pageListener = new DocumentReadyListener(this);
      this.pageView.setPageChangeListener(pageListener);

      NoOpCallback endListener = new NoOpCallback();
      this.pageView.setEndOfBookListener(endListener);

      ReaderListener analysisListener = new ReaderListener(this);
      this.pageView.setAnalysisListener(analysisListener);

      ViewerHolder drawListener = new ViewerHolder(this);
      this.pageView.setDrawListener(drawListener);

      ViewerErrorReporter errorListener = new ViewerErrorReporter(this);
      this.pageView.setViewerErrorListener(errorListener);

      this.pageView.setSelectionListener(this.selectionListener);
      this.pageView.setDrawingColorOnLoading(ColorTarget.BACKGROUND_COLOR);

      this.pageSpacing = (int)this.getResources().getDimension(R.dimen.selection_popup_offset);

      // The four marker colors are keyed by their menu item ids in colorMap.
      int markerHighlight = this.getColorCompat(R.color.marker_yellow);
      int markerUnderline = this.getColorCompat(R.color.marker_pink);
      int markerBold = this.getColorCompat(R.color.marker_blue);
      int markerSidebar = this.getColorCompat(R.color.marker_green);

      this.colorMap.put(R.id.marker_yellow, markerHighlight);
      this.colorMap.put(R.id.marker_pink, markerUnderline);
      this.colorMap.put(R.id.marker_blue, markerBold);
      this.colorMap.put(R.id.marker_green, markerSidebar);

      Context appCtx = this.getApplicationContext();
      this.sharedHelper = new PluginHandler(appCtx, 2);
      this.databaseHelper = new MarkerRepository(this.getApplicationContext());

      boolean showMenu = false;
      ContentSettings savedParams = null;

      // Saved state supplies the last parameters, the menu visibility and the jump URI, under the
      // keys onSaveInstanceState writes.
      if (savedInstanceState != null) {
         savedParams = (ContentSettings)savedInstanceState.getSerializable("CpvActivity.params");
         showMenu = savedInstanceState.getBoolean("CpvActivity.menuShown", false);
         this.jumpHistoryUri = savedInstanceState.getString("CpvActivity.jumpHistoryUri");
      }

      if (showMenu) {
         this.showMenu(false);
      } else {
         this.hideMenu();
      }

      Context ctx = this.getApplicationContext();
      // The thread check runs before the listener list changes; onDestroy removes the same
      // listener.
      ContentPublisher.checkMainThread();
      ContentPublisher.listeners.add(this.contentPublisherListener);

      // Parameters already held by the publisher win. The file is only read when none are held.
      ContentSettings pending = ContentPublisher.params;
      if (pending == null) {
         // Fall back to the parameters the publisher stored on disk
         File dataFile = new File(ctx.getFilesDir(), "jp.welvimex.android.publus.viewer.ContentPublisher_data");
         // The file is read with Java serialization. A missing or unreadable file is reported and
         // treated as having no parameters.
         try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dataFile))) {
            pending = (ContentSettings)in.readObject();
         } catch (ClassNotFoundException | IOException e) {
            Closer.report(e);
            pending = null;
         }
      }

      if (pending != null) {
         // switchBook receives both the publisher's parameters and those saved with the instance.
         this.contentPublisherListener.switchBook(pending, savedParams);
      }

      // Having no parameters after switching gives type 16, which errorCode shows as -1 and which
      // opens the finish dialog.
      if (this.viewerParams == null) {
         this.showError(new ReaderException(16, null));
      }

      // Set last, so stopAutoPlay only reaches updateMenuState once the activity is set up.
      this.autoPlayController.listener = this;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // The publisher listener is removed before the views and content are released.
      BookLoader listener = this.contentPublisherListener;
      ContentPublisher.checkMainThread();
      ContentPublisher.listeners.remove(listener);

      // The cache is saved before releaseViewer, because saving reads the cache data from the page
      // view.
      this.saveCacheData();
      this.pageView.releaseViewer();

      // The same worker shutdown and cache eviction as in rebuildMenu. Dropping the controls
      // afterwards makes updateMenuState return early.
      if (this.viewerControls != null) {
         AppHelper gallery = this.viewerControls.appHelper;

         if (gallery != null) {
            TileWorker[] tasks = ((PluginBridge)gallery.fourth).tertiary;
            int length = tasks.length;

            for(int i = 0; i < length; ++i) {
               TileWorker task = tasks[i];
               if (task != null) {
                  task.stopped = true;
                  task.interrupt();
               }
            }
         }

         LayoutConfig slideCache = this.viewerControls.layoutConfig;
         if (slideCache != null) {
            slideCache.cache.evictAll();
            this.viewerControls.layoutConfig.initialized = true;
         }
         this.viewerControls = null;
      }

      // The content is closed quietly and then dropped, so later hasOpenBook and
      // isScrollLayout checks see no book.
      MessagingUtils.closeQuietly(this.bookContent);
      this.bookContent = null;
   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      // The keys match those read back in onCreate.
      super.onSaveInstanceState(outState);
      outState.putSerializable("CpvActivity.params", this.viewerParams);
      outState.putBoolean("CpvActivity.menuShown", this.isMenuVisible());
      outState.putString("CpvActivity.jumpHistoryUri", this.jumpHistoryUri);
   }

   @Override
   public final void onStart() {
      // Only the pager is resumed here, and the paged engine is left as it is.
      super.onStart();
      BookPageView view = this.pageView;

      PagerView renderer = view.pagerView;
      if (renderer != null) {
         // The render thread is resumed before the hit overlay is rebuilt.
         renderer.onResume();

         List statuses = view.pagerView.getCurrentPageStatuses();
         if (statuses != null) {
            view.viewerHelper.reset();
            view.viewerHelper.notifyStatuses(statuses, view.pagerView.isAnimating());
         }
      }
   }

   @Override
   public final void onStop() {
      // Auto play is stopped and the pager paused; onStart resumes the pager but not auto play.
      super.onStop();
      this.stopAutoPlay();

      BookPageView view = this.pageView;

      PagerView renderer = view.pagerView;
      if (renderer != null) {
         renderer.onPause();
      }

      // Media that is playing (0 or above) is paused and the id reset to -1, but only when the
      // engine exists.
      int pendingRequest = view.w0;
      if (pendingRequest >= 0) {
         PagedSurfaceView engine = view.pagedSurfaceView;
         if (engine != null) {
            engine.pauseMedia(pendingRequest);
            view.w0 = -1;
         }
      }
   }

   /**
    * Builds a bookmark record for this book and session, with a fresh random id and the current
    * timestamp, so each call yields a new id. Without parameters or a session id it returns null.
    */
   public final BookmarkData createSessionRecord() {
      ContentSettings params = this.viewerParams;
      if (params != null && this.sessionId != null) {
         return new BookmarkData(params.contentKey, UUID.randomUUID().toString(), this.sessionId, null, currentTimestamp());
      }

      return null;
   }

   public final int getColorCompat(int colorRes) {
      return this.getApplicationContext().getColor(colorRes);
   }

   /**
    * Looks up a string named by the six-digit code; for example, type 5 looks for
    * cpv_error_message_000005. It falls back to the default message when no such resource exists.
    * Type 16 gives code -1, formatted as -00001, so the default is used unless a resource of that
    * name exists.
    */
   public final String getErrorMessage(ReaderException error) {
      int code = errorCode(error.errorType);
      Resources res = this.getResources();
      Locale locale = Locale.JAPAN;
      int resId = res.getIdentifier(String.format(locale, "cpv_error_message_%06d", code), "string", this.getPackageName());
      if (resId == 0) {
         resId = R.string.cpv_error_message_default;
      }

      StringBuilder message = new StringBuilder(this.getString(resId));
      ViewerException cause = findViewerCause(error);
      // A ViewerException cause gives an E_CGV suffix with its own code. Otherwise the suffix is E_CPV with
      // this code, where -1 is shown as 999999. A fixed locale keeps the format independent of the
      // device locale.
      if (cause != null) {
         message.append(String.format(locale, " (E_CGV_%06d)", Integer.valueOf(cause.code)));
      } else {
         message.append(String.format(locale, " (E_CPV_%06d)", Integer.valueOf(code == -1 ? 999999 : code)));
      }

      return message.toString();
   }

   public final int getCurrentPageNumber() {
      // Priority: the pending page, then pageStatus.currentPage, then the first visible page, then -1 when
      // none is known.
      if (this.pendingPageNumber > 0) {
         return this.pendingPageNumber;
      } else {
         if (this.pageStatus != null && this.pageStatus.currentPage > 0) {
            return this.pageStatus.currentPage;
         } else {
            int[] pageNums = this.pageView.getCurrentPageNumbers();
            if (pageNums != null && pageNums.length > 0) {
               return pageNums[0];
            }

            return -1;
         }
      }
   }

   /**
    * Layout value 2 gives 1 for forward and 2 for back. Otherwise, 3 means a forward tap in a
    * left-to-right book or a backward tap in a right-to-left one, and 4 covers the other cases;
    * for example, forward in a right-to-left book gives 4.
    */
   public final int getTapDirection(boolean forward) {
      if (this.pageView.getConfiguration().endX == 2) {
         return forward ? 1 : 2;
      } else {
         if (isRightToLeft(this.bookContent) ? !forward : forward) {
            return 3;
         }

         return 4;
      }
   }

   public final void performAction(int action) {
      ViewerController ref = this.activityRef;
      ref.prepare();

      BookPageView view = ref.activity.pageView;

      if (view.pagedSurfaceView != null) {
         // With the paged engine, actions 1..4 are handed on as they are. Without it, actions 1
         // and 2 act only while scrolling and 3 and 4 only when not scrolling; anything else is
         // ignored.
         switch (action - 1) {
            case 0:
               view.pagedSurfaceView.moveByPage(1, null);
               break;
            case 1:
               view.pagedSurfaceView.moveByPage(2, null);
               break;
            case 2:
               view.pagedSurfaceView.moveByPage(3, null);
               break;
            case 3:
               view.pagedSurfaceView.moveByPage(4, null);
               break;
            default:
         }
      } else {
         PagerView renderer = view.pagerView;
         if (renderer != null) {
            boolean scrolling = renderer.scrolling;

            // In the pager, actions 3 and 4 take their step from the sheet's right-to-left flag,
            // so the same action moves the opposite way in a right-to-left book.
            if (action == 1 && scrolling) {
               renderer.moveToAdjacentPage(false, null);
            } else if (action == 2 && scrolling) {
               renderer.moveToAdjacentPage(true, null);
            } else if (action == 3 && !scrolling) {
               app.pager.SheetLayout layout = renderer.pager;
               if (layout != null) {
                  renderer.moveToAdjacentPage(layout.isRightToLeft, null);
               }
            } else if (action == 4 && !scrolling) {
               app.pager.SheetLayout layout = renderer.pager;
               if (layout != null) {
                  renderer.moveToAdjacentPage(!layout.isRightToLeft, null);
               }
            }
         }
      }
   }

   /**
    * showMenu calls this, so opening the menu drops the current search query, selection and
    * keyboard.
    */
   public final void clearSelection() {
      this.searchQuery = null;

      BookPageView view = this.pageView;
      PagedSurfaceView engine = view.pagedSurfaceView;
      if (engine != null) {
         // Search results are only cleared when the paged engine exists. The footer is hidden
         // regardless.
         engine.clearSelection();
         view.clearPendingCallbacks();
      }

      this.hideKeyboard();
      this.footerContainer.setVisibility(View.INVISIBLE);
   }

   public final void hideKeyboard() {
      // Uses the root view's window token; when the input service is missing, hiding is skipped.
      View parent = (ViewGroup)this.findViewById(R.id.viewer_root);
      InputMethodManager imManager = (InputMethodManager)this.getSystemService("input_method");
      if (imManager != null) {
         imManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
      }
   }

   /**
    * Hides the toolbar and the bottom menu only when they are visible, then lets the bars follow.
    * The INVISIBLE state is stored so that setupToolbar keeps it.
    */
   public final void hideMenu() {
      View view = this.toolbar;
      if (view != null && view.getVisibility() == 0) {
         this.toolbarVisibility = 4;
         view = this.toolbar;
         if (view != null) {
            view.setVisibility(View.INVISIBLE);
         }
      }

      if (this.isMenuVisible()) {
         this.menuContainer.setVisibility(View.INVISIBLE);
      }

      this.updateStatusBar();
      this.updateNavBars();
   }

   /**
    * One auto-play step: the next page, the previous one or a random one. At either end of the
    * book auto play wraps around when repeat is on, otherwise it stops.
    */
   public final void turnAutoPlayPage() {
      int total = this.pageView.getTotalPageCount();
      int current = this.getCurrentPageNumber();
      if (total < 1 || current < 1) {
         return;
      }

      int target;
      if (this.autoPlayDirection == 2) {
         target = current - 1;
      } else if (this.autoPlayDirection == 3) {
         // nextInt(total) yields 0 to total-1, so the target is 1 to total and can equal the
         // current page.
         target = 1 + RANDOM.nextInt(total);
      } else {
         target = current + 1;
      }

      // Example with 10 pages: forward from 10 targets 11, which becomes 1 with repeat on or stops
      // auto play without it. Reverse from 1 targets 0, which becomes 10.
      if (target < 1 || target > total) {
         if (!this.autoPlayRepeat) {
            this.stopAutoPlay();
            return;
         }
         target = target < 1 ? total : 1;
      }
      goToPage(this, target);
   }

   /** SCREEN_ORIENTATION_UNSPECIFIED .. REVERSE_LANDSCAPE as 1..5; other names throw. */
   public static int parseOrientation(String name) {
      // For example, SCREEN_ORIENTATION_LANDSCAPE is at index 2 and returns 3.
      int index = ORIENTATIONS.indexOf(name);
      if (index < 0) {
         throw new IllegalArgumentException("No enum constant ScreenOrientation." + name);
      }
      return index + 1;
   }

   /** Whether the book's pages progress from right to left. */
   public static boolean isRightToLeft(ContentProvider content) {
      if (content instanceof ElementLayout) {
         return ((ElementLayout)content).writingMode == WritingMode.RIGHT_TO_LEFT;
      }
      // Once a fixed-layout book's page list is loaded, it decides, as it does for the pager.
      if (content instanceof LazyHolder && ((LazyHolder)content).cachedValue != null) {
         return ((LazyHolder)content).cachedValue.isReversed();
      }
      // Null content, or content without publication info, counts as left to right.
      PublicationInfo info = content != null ? content.getContent() : null;
      return info != null && info.getWritingMode() == WritingMode.RIGHT_TO_LEFT;
   }

   /** The number shown for an error type: the type itself, and -1 for OTHER_ERROR (16). */
   public static int errorCode(int errorType) {
      return errorType == 16 ? -1 : errorType;
   }

   /** The first ViewerException in the cause chain, or null. */
   public static ViewerException findViewerCause(Throwable error) {
      // The walk starts at the error itself, so an error that is itself a ViewerException is
      // returned directly.
      for (Throwable t = error; t != null; t = t.getCause()) {
         if (t instanceof ViewerException) {
            return (ViewerException)t;
         }
      }
      return null;
   }

   /** The creation date written with bookmarks and markers. */
   public static String currentTimestamp() {
      // Locale.US keeps the digits Latin regardless of the device locale; the time uses the
      // default time zone.
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
   }
}
