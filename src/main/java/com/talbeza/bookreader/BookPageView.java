/*
 * Hosts one of two reading engines inside a FrameLayout: a paged surface for EpubContainer books
 * and a continuous pager for LazyHolder sources. The view also holds a selection overlay, a page
 * overlay and a zero-sized accessibility view. setBook must run on the main thread; it first calls
 * releaseViewer, then builds one engine, wires its listeners and pushes the stored settings to it.
 * Most setters store a value in a field and forward it to whichever engine exists, so settings
 * made before setBook take effect when the engine is created. Navigation, page-number, position,
 * range and search requests are parsed into position types and sent to the surface with
 * asynchronous callbacks, or resolved at once to page indexes for the pager. releaseViewer shuts
 * down the loaders and executor, removes the engine views and resets the shared state.
 */
package com.talbeza.bookreader;

import ui.input.PanelCallbackWrapper;

import app.R;
import app.bridge.PluginHandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.reader.page.AccessibilityFocusView;
import app.reader.page.AdvertisementViewProvider;
import app.reader.page.Annotation;
import app.reader.page.AnnotationList;
import app.reader.page.BookPageViewExtAdapter;
import app.reader.page.BookViewAdapter;
import app.reader.page.CustomViewListener;
import app.reader.page.DisplayablePages;
import app.reader.page.ColorTarget;
import app.reader.page.DualLayerView;
import app.reader.page.EndOfBookListener;
import app.reader.page.ExternalMediaPlayerListener;
import app.reader.page.HitTestDelegate;
import app.reader.page.LabeledValue;
import app.reader.page.LayoutRenderListener;
import app.reader.page.LinkAreaHighlightViewProvider;
import app.reader.page.LinkListener;
import app.reader.page.PriorityThreadFactory;
import app.reader.page.FadeDrawable;
import app.reader.page.MarkerResolver;
import app.reader.page.MediaPlaybackListener;
import app.reader.page.MessageListener;
import app.reader.page.MultiCallbackAdapter;
import app.reader.page.PageTurnMode;
import app.reader.page.PageChangeTracker;
import app.reader.page.PageEventHandler;
import app.reader.page.PageInfo;
import app.reader.page.PageLayer;
import app.reader.page.PageLoadListener;
import app.reader.page.PageLoadTask;
import app.reader.page.PageLoader;
import app.reader.page.Margins;
import app.reader.page.PageIndexAdvancer;
import app.reader.page.PageOverlayView;
import app.reader.page.ViewPosition;
import app.reader.page.PageStyleBuilder;
import app.reader.page.PageViewHelper;
import app.reader.page.PauseMode;
import app.reader.page.PendingSearch;
import app.reader.page.CallbackDispatcher;
import app.reader.page.ReaderException;
import app.reader.page.ReaderListener;
import app.reader.page.RenderListener;
import app.reader.page.ResultCallback;
import app.reader.page.SearchAdvertisement;
import app.reader.page.SearchEvent;
import app.reader.page.SearchOption;
import app.reader.page.SearchAction;
import app.reader.page.ViewState;
import app.reader.page.SpanMatcher;
import app.reader.page.StateListener;
import app.reader.page.MarkerListener;
import app.reader.page.TapListener;
import app.reader.page.TouchSwipeMode;
import app.reader.page.VideoPosterProvider;
import app.reader.page.ViewerEntry;
import app.reader.page.ViewerErrorListener;
import app.reader.page.ViewerRef;
import app.reader.page.ZoomListener;
import app.reader.page.GestureHandler;
import app.reader.page.LenientErrorHandler;
import app.reader.page.PageLoaderHolder;
import app.reader.page.PageRect;
import app.reader.page.PositionUri;
import app.reader.page.ResultListener;
import app.reader.page.SecondaryLoader;
import app.reader.page.SelectionAnchor;
import app.reader.page.ViewerHelper;

import epub.ContentProvider;
import epub.EpubFileProvider;
import epub.EpubContainer;
import epub.EpubProviderBase;
import epub.EpubPublication;
import epub.LazyHolder;
import epub.PublicationLoader;
import epub.PageRef;
import epub.PropertyBag;
import epub.PublicationInfo;
import epub.WritingMode;

import app.pager.FitMode;
import app.pager.PageItemSource;
import app.pager.PageStatus;
import app.pager.PagerView;
import app.pager.RenderMode;
import app.pager.ScrollMode;
import app.pager.SheetLayout;
import app.pager.SizeSpec;
import app.pager.StringSource;
import app.pager.SwipeMode;
import app.pager.WorkerPool;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.welvimex.android.mars.core.ContentViewStyle;
import jp.welvimex.android.mars.core.MarsInitParams;
import jp.welvimex.android.mars.core.NavErrorHandler;
import jp.welvimex.android.mars.core.OpfErrorHandler;
import jp.welvimex.android.mars.core.NamedResource;
import jp.welvimex.android.mars.core.Orientation;
import jp.welvimex.android.mars.core.PageNavigator;
import jp.welvimex.android.mars.core.PageOffset;
import jp.welvimex.android.mars.core.PageProgression;
import jp.welvimex.android.mars.core.PageTurnAnimation;
import jp.welvimex.android.mars.core.PagedSurfaceView;
import jp.welvimex.android.mars.core.PositionInfo;
import jp.welvimex.android.mars.core.PositionMarker;
import jp.welvimex.android.mars.core.SelectionSet;
import jp.welvimex.android.mars.core.SpreadVisibility;
import jp.welvimex.android.mars.core.ViewFlags;
import jp.welvimex.android.mars.core.ViewSettings;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

import app.bookmarks.AppConfigUtils;
import app.ipc.SelectionHandle;
import app.work.WorkUtils;
import epub.cfi.EpubCfiUtil;
import color.ArgbColor;
import geometry.Quad;
import tiles.TileWorker;
import app.error.ResourceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor casts this to BookPageViewExt, so constructing a plain BookPageView instead of
 * that subclass fails with a ClassCastException.
 */
public class BookPageView extends FrameLayout {
  // Orders page rectangles by page number.
  public static final Comparator<PageRect> DEFAULT_LOCK = (a, b) -> Integer.compare(a.page, b.page);

  public EndOfBookListener endOfBookListener;
  public ViewerErrorListener viewerErrorListener;
  public TapListener analysisListener;
  public ZoomListener drawListener;
  public RenderListener selectionListener;
  public StateListener scaleListener;
  public PageLoadListener scrollListener;
  public PageLayer startSelectionHandle;
  public PageLayer endSelectionHandle;
  public SelectionAnchor alertDialogBuilder;
  public SelectionAnchor secondAlertDialogBuilder;
  public PagedSurfaceView pagedSurfaceView;
  public PagerView pagerView;
  public MediaPlaybackListener mediaPlaybackListener;
  /**
   * A copy obtained from the latest event with two or more pointers. The previous copy is recycled
   * before it is replaced, and releaseViewer recycles the last one.
   */
  public MotionEvent lastMultiTouchEvent;
  /**
   * Created only for EPUB books in setBook. It serves the marker queries of loadMarkers.
   * releaseViewer shuts it down and nulls it.
   */
  public PageLoader pageLoader;
  /**
   * Serves the single "id" request queued by navigateByRequest. navigateTo also marks its queued
   * tasks with that key.
   */
  public SecondaryLoader secondaryLoader;
  /**
   * Serves requestRangeRects. Its counter, which starts at 1, makes each request id unique: "id1",
   * "id2" and so on.
   */
  public PageLoaderHolder loaderHolder;
  /**
   * For pager books, set from the package document's spread value, or 0 if the document does not
   * load. A value of 1 forces the pager to scroll vertically with no page gap and a SCROLL
   * transition. releaseViewer resets it to 0.
   */
  public int pageSpread;
  public MarkerListener tapEventListener;
  public ReaderListener pageChangeListener;
  public final PageChangeTracker pageChangeTracker;
  public final BookPageViewExtAdapter analysisAdapter;
  public final DisplayablePages viewerStageAdapter;
  public final PanelCallbackWrapper panelCallback;
  /**
   * Backed by a ConcurrentHashMap, so it can be changed from several threads. releaseViewer
   * empties it.
   */
  public final Set activeRequests;
  public final LayoutRenderListener layoutRenderListener;
  public final ViewerEntry viewerEntry;
  public final ViewFlags viewFlags;
  public final BookPageViewExtAdapter pageCountsAdapter;
  public final OpfErrorHandler opfErrorHandler;
  public final NavErrorHandler navErrorHandler;
  public final DisplayablePages displayableRestrictor;
  /**
   * Holds SearchAction items. clearPendingCallbacks drains it, removing each item as a frame
   * listener and cancelling its callback.
   */
  public final ArrayList pendingSearches;
  public final ViewerHelper viewerHelper;
  public final BookPageViewExtAdapter javaScriptListener;
  public final PluginHandler pluginHandler;
  public PageTurnMode pageAnimationType;
  public float maxClampedScale;
  public int slideAnimationDuration;
  public int curlAnimationDuration;
  public int scrollPreviousCacheExtent;
  public int scrollNextCacheExtent;
  public TouchSwipeMode pageChangingGesture;
  public float pageTransitionThreshold;
  public boolean keepScale;
  public int linkRectColor;
  /**
   * Passed to openDocument when an EPUB book is opened. A change made after opening takes effect
   * only on the next setBook.
   */
  public int fileScrambleKey;
  public ColorTarget drawingColorOnLoading;
  public PauseMode audioPlayingType;
  public PauseMode videoPlayingType;
  /**
   * A list of Quad corners. getSelectionRect combines them into one bounding box; releaseViewer
   * sets the list back to null.
   */
  public ArrayList selectionRects;
  public final RectF tmpRectA;
  public final RectF tmpRectB;
  public final PointF tmpPointA;
  public final PointF tmpPointB;
  /**
   * Its resultCallback holds the callback of the running search. It is registered as a frame
   * listener of the surface in setBook.
   */
  public final PendingSearch pageCountsCallbacks;
  public View videoLoadingProgressView;
  public AnnotationList textHighlightData;
  /**
   * cacheData is the cache applied to the open book, and cacheDataPending is waiting for the next
   * EPUB setBook. That setBook moves the pending value into cacheData.
   */
  public String cacheData;
  public String cacheDataPending;
  public int initialPageIndex;
  /**
   * Taken from the container's sourceType when an EPUB opens. A value of 2 turns on vertical
   * writing in the built style sheet. releaseViewer resets it to 1.
   */
  public int contentMode;
  /**
   * Read by applyContentStyle for the surface and by applyViewerConfig for the pager. A change
   * takes effect only when those methods run again, for example through refreshLayout.
   */
  public final PageInfo configuration;
  public final DualLayerView selectionOverlay;
  public final PageOverlayView pageOverlay;
  public final AccessibilityFocusView loadingOverlay;
  // The media id of the last "internal-play" message of the injected script, or -1.
  public int w0 = -1;
  // Run, and cleared, when the book has opened or failed to open.
  public final Set<Runnable> pendingRunnables = new HashSet<>();
  public PopupWindow linkPopup;
  public PageEventHandler eventHandler;

  /**
   * Builds the helper objects and the default configuration, then adds the overlay children. Any
   * engine view added later goes in at index 0, so these overlays draw above it.
   */
  public BookPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    BookPageViewExt ext = (BookPageViewExt) this;
    this.pageChangeTracker = new PageChangeTracker(ext);
    this.analysisAdapter = new BookPageViewExtAdapter(ext);
    this.viewerStageAdapter = new DisplayablePages(ext);
    this.panelCallback = new PanelCallbackWrapper(ext);
    // A set view over a ConcurrentHashMap, so adds and removes from worker threads do not need
    // outside locking.
    this.activeRequests = Collections.newSetFromMap(new ConcurrentHashMap<>());
    this.layoutRenderListener = new LayoutRenderListener(ext);
    this.viewerEntry = new ViewerEntry(ext);
    this.viewFlags = new ViewFlags();
    this.pageCountsAdapter = new BookPageViewExtAdapter(ext);
    this.opfErrorHandler = new LenientErrorHandler();
    this.navErrorHandler = new LenientErrorHandler();
    this.displayableRestrictor = new DisplayablePages(ext);
    this.pendingSearches = new ArrayList<>();
    this.viewerHelper = new ViewerHelper(ext);
    this.javaScriptListener = new BookPageViewExtAdapter(ext);
    // Its primary map keys 1-based spine positions to the running count of spine items that have
    // no properties. Its secondary map keys spine positions to their properties. setBook fills
    // both maps for pager books, and releaseViewer clears them.
    this.pluginHandler = new PluginHandler(17, new TreeMap(), new TreeMap(), false);
    this.pageAnimationType = PageTurnMode.SLIDE;
    this.maxClampedScale = 4.0f;
    this.slideAnimationDuration = 250;
    this.curlAnimationDuration = 250;
    this.scrollPreviousCacheExtent = 1000;
    this.scrollNextCacheExtent = 5000;
    this.pageChangingGesture = TouchSwipeMode.FLICK_AND_SWIPE;
    this.pageTransitionThreshold = 0.5f;
    this.keepScale = false;
    this.linkRectColor = Color.argb(128, 255, 153, 0);
    this.fileScrambleKey = 0;
    this.drawingColorOnLoading = ColorTarget.BLANK_SPACE_COLOR;
    // Audio and video start with the same policy. applyMediaPlaybackPolicy maps each to its own
    // flag.
    this.videoPlayingType = this.audioPlayingType = PauseMode.PAUSE_ON_PAGE_CHANGE;
    this.selectionRects = null;
    this.tmpRectA = new RectF();
    this.tmpRectB = new RectF();
    this.tmpPointA = new PointF();
    this.tmpPointB = new PointF();
    this.pageCountsCallbacks = new PendingSearch(ext);
    this.videoLoadingProgressView = null;
    this.textHighlightData = new AnnotationList(0);
    this.cacheData = null;
    this.cacheDataPending = null;
    this.initialPageIndex = -1;
    this.contentMode = 1;
    // Defaults: fitMode 3 takes the landscape-dependent branch in applyViewerConfig and
    // applyContentStyle, and endX 1 means horizontal scrolling. backgroundColor -1 has all bits
    // set, so its alpha is 255 and it passes the opaque check in applyContentStyle.
    PageInfo config = new PageInfo();
    config.textColor = 0;
    config.pageBackgroundColor = 0;
    config.fontSizePercent = 100;
    config.lineSpacing = -1.0f;
    config.title = "";
    config.author = "";
    config.pageLabel = "";
    // With startY 2, the surface uses SHOW_IF_BOTH_REFLOWABLE for its gutter and the pager gutter
    // stays off.
    config.fitMode = 3;
    config.startY = 2;
    config.endX = 1;
    config.margins = new Margins(10, 24, 10, 24);
    config.spacing = 10;
    config.columnMode = 1;
    config.backgroundColor = -1;
    config.vertical = true;
    config.userStyleSheet = "";
    config.fadeIn = new FadeDrawable(context.getResources().getDrawable(R.drawable.page_overflow_height));
    config.fadeOut = new FadeDrawable(context.getResources().getDrawable(R.drawable.page_overflow_width));
    this.configuration = config;
    this.selectionOverlay = new DualLayerView(context);
    // -1 is MATCH_PARENT for both width and height, so the overlay covers the whole view.
    addView(this.selectionOverlay, new ViewGroup.LayoutParams(-1, -1));
    // Passing null installs the default handles that draw on the selection overlay.
    setStartSelectionHandle(null);
    setEndSelectionHandle(null);
    this.pageOverlay = new PageOverlayView(context);
    addView(this.pageOverlay, new ViewGroup.LayoutParams(-1, -1));
    this.loadingOverlay = new AccessibilityFocusView(context);
    // This addView overload takes a width and height, so the accessibility view is added at 0 by 0
    // pixels.
    addView(this.loadingOverlay, 0, 0);
  }

  /**
   * Lets callers pass a null callback. The value is then dropped.
   */
  public static void invokeCallback(ResultCallback cb, Boolean value) {
    if (cb != null) {
      cb.accept(value);
    }
  }

  /**
   * Each annotation becomes a NamedResource holding its id, its range string and an ArgbColor
   * rebuilt from the alpha, red, green and blue of the stored int, which gives the same ARGB
   * value.
   */
  public static ArrayList toMarkers(List list) {
    ArrayList list2 = new ArrayList<>(list.size());
    for (Annotation marker : (List<Annotation>) list) {
      String id = marker.id;
      int color2 = marker.color;
      String cfiRange = marker.ranges;
      ArgbColor argbColor = new ArgbColor(
          Color.argb(Color.alpha(color2), Color.red(color2), Color.green(color2), Color.blue(color2)));
      list2.add(new NamedResource(id, cfiRange, argbColor));
    }
    return list2;
  }

  /**
   * Converts 0-based indexes into sorted 1-based page numbers, for example [4, 2] becomes [3, 5].
   * Each element must be an Integer or the cast fails.
   */
  public static int[] toPageNumbers(List pageIndexes) {
    int[] ptr = new int[pageIndexes.size()];
    int size = pageIndexes.size();
    for (int i2 = 0; i2 < size; i2++) {
      ptr[i2] = ((Integer) pageIndexes.get(i2)).intValue() + 1;
    }
    Arrays.sort(ptr);
    return ptr;
  }

  /**
   * Walks the pager's connected pages in order. For each page it first compares the path with the
   * sheet item's name and returns the name on a match. It then compares the path with the item's
   * key, returning the key. For an EpubPublication the key is not compared whole; the path is
   * compared with the substrings AppConfigUtils.getSubstringBetween extracts for the //XHTML:,
   * //IMAGE: and //PDF: markers. Returns null when there is no pager, no connected list or no
   * match.
   */
  private String getCgvConnectedUriFromContentPath(String contentPath) {
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      List<Integer> connected = pagerView.getConnectedPageIndexes();
      if (connected != null) {
        boolean isEPub3 = this.pagerView.getBook() instanceof EpubPublication;
        for (Integer num : connected) {
          int pageIndex = num;
          SheetLayout layout = this.pagerView.pager;
          String contentUri;
          SizeSpec item;
          if (layout != null && (item = layout.getSheetItem(pageIndex)) != null) {
            contentUri = item.source.getName();
          } else {
            contentUri = null;
          }
          if (contentPath.equals(contentUri)) {
            return contentUri;
          }
          SheetLayout layout2 = this.pagerView.pager;
          String path;
          SizeSpec item2;
          if (layout2 != null && (item2 = layout2.getSheetItem(pageIndex)) != null) {
            path = item2.source.getKey();
          } else {
            path = null;
          }
          if (path == null || (isEPub3
              ? !contentPath.equals(AppConfigUtils.getSubstringBetween(path, "//XHTML:"))
                  && !contentPath.equals(AppConfigUtils.getSubstringBetween(path, "//IMAGE:"))
                  && !contentPath.equals(AppConfigUtils.getSubstringBetween(path, "//PDF:"))
              : !contentPath.equals(path))) {
            continue;
          }
          return path;
        }
      }
    }
    return null;
  }

  /**
   * Does nothing without a surface. Otherwise the earlier search callback is cleared first and
   * then told it was cancelled with SearchEvent(3, -1), so it cannot fire twice, and the new
   * callback takes its place.
   */
  private void setStartSearchCallback(ResultCallback searchCallback) {
    if (this.pagedSurfaceView == null) {
      return;
    }
    PendingSearch cur = this.pageCountsCallbacks;
    ResultCallback previous = cur.resultCallback;
    if (previous != null) {
      cur.resultCallback = null;
      previous.accept(new SearchEvent(3, -1));
    }
    cur.resultCallback = searchCallback;
  }

  /**
   * Builds one id-and-range pair per annotation and queues a type-2 task on the page loader;
   * MarkerResolver handles the answer. Without a surface or a loader the callback gets FALSE at
   * once.
   */
  public final void loadMarkers(Annotation[] markers, ResultCallback resultCallback, boolean initialLoad) {
    if (this.pagedSurfaceView != null && this.pageLoader != null) {
      LabeledValue[] ioQueryLabels = new LabeledValue[markers.length];
      for (int i2 = 0; i2 < markers.length; i2++) {
        Annotation marker = markers[i2];
        ioQueryLabels[i2] = new LabeledValue(marker.id, marker.ranges);
      }
      PageLoader pageLoader = this.pageLoader;
      MarkerResolver queryCallback = new MarkerResolver(this, resultCallback, ioQueryLabels, markers, initialLoad);
      pageLoader.queue.addEntry(new PageLoadTask(pageLoader, 2, ioQueryLabels, queryCallback));
      return;
    }
    invokeCallback(resultCallback, Boolean.FALSE);
  }

  /**
   * Surface mapping by ordinal: 0 gives CURL, 1 gives FADE and any other gives SLIDE. The pager
   * knows only SCROLL and SLIDE. It scrolls when pageSpread is 1 or the ordinal is 3, and slides
   * otherwise. If neither engine exists nothing is set; the value is applied when an engine is
   * created.
   */
  public final void applyPageTransitionAnimation() {
    if (this.pagedSurfaceView != null) {
      int ordinal = this.pageAnimationType.ordinal();
      if (ordinal != 0) {
        if (ordinal != 1) {
          this.pagedSurfaceView.setPageTransitionAnimation(PageTurnAnimation.SLIDE);
          return;
        }
        this.pagedSurfaceView.setPageTransitionAnimation(PageTurnAnimation.FADE);
        return;
      }
      this.pagedSurfaceView.setPageTransitionAnimation(PageTurnAnimation.CURL);
      return;
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      ScrollMode scroll = ScrollMode.SCROLL;
      if (this.pageSpread == 1) {
        pagerView.setPageTransitionAnimation(scroll);
        return;
      }
      if (this.pageAnimationType.ordinal() != 3) {
        this.pagerView.setPageTransitionAnimation(ScrollMode.SLIDE);
        return;
      }
      this.pagerView.setPageTransitionAnimation(scroll);
    }
  }

  /**
   * Both engines use the same mapping by ordinal: 1 gives FLICK, 2 gives SWIPE, 3 gives DISABLE
   * and any other gives FLICK_AND_SWIPE. The surface takes precedence when both fields are set.
   */
  public final void applyPageChangingGesture() {
    if (this.pagedSurfaceView != null) {
      int ordinal = this.pageChangingGesture.ordinal();
      if (ordinal != 1) {
        if (ordinal != 2) {
          if (ordinal != 3) {
            this.pagedSurfaceView.setPageChangingGesture(jp.welvimex.android.mars.core.ScrollMode.FLICK_AND_SWIPE);
            return;
          }
          this.pagedSurfaceView.setPageChangingGesture(jp.welvimex.android.mars.core.ScrollMode.DISABLE);
          return;
        }
        this.pagedSurfaceView.setPageChangingGesture(jp.welvimex.android.mars.core.ScrollMode.SWIPE);
        return;
      }
      this.pagedSurfaceView.setPageChangingGesture(jp.welvimex.android.mars.core.ScrollMode.FLICK);
      return;
    }
    if (this.pagerView != null) {
      int ordinal = this.pageChangingGesture.ordinal();
      if (ordinal != 1) {
        if (ordinal != 2) {
          if (ordinal != 3) {
            this.pagerView.setPageChangingGesture(SwipeMode.FLICK_AND_SWIPE);
            return;
          }
          this.pagerView.setPageChangingGesture(SwipeMode.DISABLE);
          return;
        }
        this.pagerView.setPageChangingGesture(SwipeMode.SWIPE);
        return;
      }
      this.pagerView.setPageChangingGesture(SwipeMode.FLICK);
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    // The touching flag is set on DOWN and cleared on UP or CANCEL. It is only tracked while a
    // pager exists.
    PagerView pagerView = this.pagerView;
    ViewerHelper helper = this.viewerHelper;
    if (pagerView != null) {
      AtomicBoolean touching = helper.touching;
      int action = event.getAction();
      if (action != MotionEvent.ACTION_DOWN) {
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
          touching.set(false);
        }
      } else {
        touching.set(true);
        // The reset is posted rather than run, so it happens after the current event finishes
        // dispatching.
        helper.handler.post(helper::reset);
      }
    }
    boolean handled = super.dispatchTouchEvent(event);
    // The copy is needed because MotionEvent objects are recycled after dispatch. Without
    // recycling the previous copy, each multi-touch event would leak one obtained event.
    if (event.getPointerCount() >= 2) {
      MotionEvent previous = this.lastMultiTouchEvent;
      if (previous != null) {
        previous.recycle();
        this.lastMultiTouchEvent = null;
      }
      this.lastMultiTouchEvent = MotionEvent.obtain(event);
    }
    // An unhandled move is replayed as a down event so that a child can start tracking it.
    if (!handled && event.getAction() == MotionEvent.ACTION_MOVE) {
      MotionEvent downEvent = MotionEvent.obtain(event);
      downEvent.setAction(MotionEvent.ACTION_DOWN);
      super.dispatchTouchEvent(downEvent);
      downEvent.recycle();
    }
    // After a finger lifts, the pager's page statuses are reported together with whether it is
    // still animating.
    if (this.pagerView != null && event.getAction() == MotionEvent.ACTION_UP) {
      List<PageStatus> statuses = this.pagerView.getCurrentPageStatuses();
      if (statuses != null) {
        helper.notifyStatuses(statuses, this.pagerView.isAnimating());
      }
    }
    return handled;
  }

  /**
   * Cancels the running search callback, then cancels every queued search with SearchEvent(3, -1).
   * The list is copied and cleared before the callbacks run, so a callback that queues a new
   * search does not change the loop. A queued search whose view has no surface is dropped without
   * being called.
   */
  public final void clearPendingCallbacks() {
    PendingSearch pending = this.pageCountsCallbacks;
    ResultCallback previous = pending.resultCallback;
    if (previous != null) {
      pending.resultCallback = null;
      previous.accept(new SearchEvent(3, -1));
    }
    pending.resultCallback = null;
    ArrayList searches = this.pendingSearches;
    ArrayList rs = new ArrayList<>(searches);
    searches.clear();
    int size = rs.size();
    int index = 0;
    while (index < size) {
      Object item = rs.get(index);
      index++;
      SearchAction pendingSearch = (SearchAction) item;
      PagedSurfaceView pagedSurfaceView2 = pendingSearch.view.pagedSurfaceView;
      if (pagedSurfaceView2 == null) {
        continue;
      }
      pagedSurfaceView2.removeFrameListener(pendingSearch);
      pendingSearch.resultCallback.accept(new SearchEvent(3, -1));
    }
  }

  public SearchAdvertisement[] getAdvertisementDeployments() {
    return new SearchAdvertisement[0];
  }

  public AdvertisementViewProvider getAdvertisementViewProvider() {
    return null;
  }

  public TapListener getAnalysisListener() {
    return this.analysisListener;
  }

  public PauseMode getAudioPlayingType() {
    return this.audioPlayingType;
  }

  /**
   * Returns the applied cache when there is one, otherwise the cache still waiting for the next
   * book. Returns null when neither is set.
   */
  public String getCacheData() {
    String data = this.cacheData;
    if (data != null) {
      return data;
    }
    return this.cacheDataPending;
  }

  public PageInfo getConfiguration() {
    return this.configuration;
  }

  public int getCurlAnimationDuration() {
    return this.curlAnimationDuration;
  }

  /**
   * When a surface exists, only the surface is asked, even if it returns null. The pager is asked
   * only while the panel callback is not dispatching. Returns null in every other case.
   */
  public int[] getCurrentPageNumbers() {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      List<Integer> currentPages = surface.getCurrentPageIndexes();
      if (currentPages != null) {
        return toPageNumbers(currentPages);
      }
    } else {
      PagerView pagerView = this.pagerView;
      if (pagerView != null && !this.panelCallback.dispatching) {
        List<Integer> currentPages2 = pagerView.getCurrentPageIndexes();
        if (currentPages2 != null) {
          return toPageNumbers(currentPages2);
        }
      }
    }
    return null;
  }

  public CustomViewListener getCustomViewListener() {
    return null;
  }

  public VideoPosterProvider getDefaultVideoPosterProvider() {
    return null;
  }

  public ZoomListener getDrawListener() {
    return this.drawListener;
  }

  public ColorTarget getDrawingColorOnLoading() {
    return this.drawingColorOnLoading;
  }

  public EndOfBookListener getEndOfBookListener() {
    return this.endOfBookListener;
  }

  public PageLayer getEndSelectionHandle() {
    return this.endSelectionHandle;
  }

  public ExternalMediaPlayerListener getExternalMediaPlayerListener() {
    return null;
  }

  public int getFileScrambleKey() {
    return this.fileScrambleKey;
  }

  public LinkListener getFileScrambleListener() {
    return null;
  }

  public boolean getKeepScale() {
    return this.keepScale;
  }

  public LinkAreaHighlightViewProvider getLinkAreaHighlightViewProvider() {
    return this.viewerHelper.linkAreaHighlightViewProvider;
  }

  public int getLinkRectColor() {
    return this.linkRectColor;
  }

  public float getMaxClampedScale() {
    return this.maxClampedScale;
  }

  public MessageListener getMessageListener() {
    return null;
  }

  public PageTurnMode getPageAnimationType() {
    return this.pageAnimationType;
  }

  public ReaderListener getPageChangeListener() {
    return this.pageChangeListener;
  }

  public TouchSwipeMode getPageChangingGesture() {
    return this.pageChangingGesture;
  }

  /**
   * For the pager, the spine items that carry properties are left out of the count. For example,
   * 20 pages with 2 entries in the secondary map gives 18.
   */
  public int getPageCountWithoutAdvertisement() {
    int pages = getTotalPageCount();
    return this.pagerView != null ? pages - ((TreeMap) this.pluginHandler.secondary).size() : pages;
  }

  public float getPageTransitionThreshold() {
    return this.pageTransitionThreshold;
  }

  /**
   * 1.0 means no zoom when no engine exists.
   */
  public float getScale() {
    PagedSurfaceView pagedSurfaceView = this.pagedSurfaceView;
    if (pagedSurfaceView != null) {
      return pagedSurfaceView.getZoomScale();
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      return pagerView.getZoomScale();
    }
    return 1.0f;
  }

  public StateListener getScaleListener() {
    return this.scaleListener;
  }

  public int getScrollAnimationNextPageCacheExtent() {
    return this.scrollNextCacheExtent;
  }

  public int getScrollAnimationPreviousPageCacheExtent() {
    return this.scrollPreviousCacheExtent;
  }

  public PageLoadListener getScrollListener() {
    return this.scrollListener;
  }

  public RenderListener getSelectionListener() {
    return this.selectionListener;
  }

  /**
   * Only the surface keeps a previous selection. The CFI must split into three parts, the range
   * form, before it is returned as a "#" fragment Uri; otherwise the result is null.
   */
  public Uri getSelectionRange() {
    PagedSurfaceView surface = this.pagedSurfaceView;
    String cfi;
    if (surface != null) {
      cfi = surface.getCfiFromPreviousSelection();
    } else {
      cfi = null;
    }
    if (cfi != null && EpubCfiUtil.splitCfi(cfi).size() == 3) {
      return Uri.parse("#".concat(cfi));
    }
    return null;
  }

  /**
   * Each quad is reduced to its axis-aligned bounds, and the bounds are joined into one box. For
   * example, quads spanning x 10 to 50 and 40 to 90 give left 10 and right 90. Returns null when
   * there are no rects or the list is empty. The first bounds object is reused as the accumulator.
   */
  public RectF getSelectionRect() {
    ArrayList rects = this.selectionRects;
    RectF rectF = null;
    if (rects != null) {
      int size = rects.size();
      int index = 0;
      while (index < size) {
        Object item = rects.get(index);
        index++;
        Quad quad = (Quad) item;
        PointF p1 = quad.p1;
        PointF p2 = quad.p2;
        PointF p3 = quad.p3;
        PointF p4 = quad.p4;
        RectF bounds = new RectF(Math.min(Math.min(Math.min(p1.x, p2.x), p3.x), p4.x),
            Math.min(Math.min(Math.min(p1.y, p2.y), p3.y), p4.y),
            Math.max(Math.max(Math.max(p1.x, p2.x), p3.x), p4.x),
            Math.max(Math.max(Math.max(p1.y, p2.y), p3.y), p4.y));
        if (rectF == null) {
          rectF = bounds;
          continue;
        }
        rectF.left = Math.min(rectF.left, bounds.left);
        rectF.top = Math.min(rectF.top, bounds.top);
        rectF.right = Math.max(rectF.right, bounds.right);
        rectF.bottom = Math.max(rectF.bottom, bounds.bottom);
      }
    }
    return rectF;
  }

  public int getSlideAnimationDuration() {
    return this.slideAnimationDuration;
  }

  public PageLayer getStartSelectionHandle() {
    return this.startSelectionHandle;
  }

  public MarkerListener getTapEventListener() {
    return this.tapEventListener;
  }

  /**
   * Gives the text form of the parsed JSON objects, so entries dropped by setTextHighlightData do
   * not come back.
   */
  public String getTextHighlightData() {
    return this.textHighlightData.toString();
  }

  /**
   * A count of 0 from the surface falls through to the pager. -1 means neither engine reports any
   * pages.
   */
  public int getTotalPageCount() {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null && surface.getPageCount() > 0) {
      return this.pagedSurfaceView.getPageCount();
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null && pagerView.getPageCount() > 0) {
      return this.pagerView.getPageCount();
    }
    return -1;
  }

  public View getVideoLoadingProgressView() {
    return this.videoLoadingProgressView;
  }

  public PauseMode getVideoPlayingType() {
    return this.videoPlayingType;
  }

  public ViewerErrorListener getViewerErrorListener() {
    return this.viewerErrorListener;
  }

  /**
   * Tears down the current book in a fixed order: media files first, then the touch copy, then the
   * three loaders and the executor, then the engine views, then the shared state. After it
   * returns, every engine-dependent method takes its no-engine path until the next setBook.
   */
  public final void releaseViewer() {
    MediaPlaybackListener listener = this.mediaPlaybackListener;
    if (listener != null) {
      String packageName = listener.context.getPackageName();
      ProviderToken assetId = listener.token;
      WeakHashMap books = OcfContentProvider.containers;
      // The container map is shared, so removal is done under its lock.
      synchronized (books) {
        books.remove(assetId.key);
      }
      String assetPath = assetId.key;
      if (assetPath != null) {
        HashMap files = OcfContentProvider.extractedFiles;
        synchronized (files) {
          Iterator it = files.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // 47 is the '/' character. The key, up to and including the first slash after the URI
            // prefix, is compared with the asset key. For example, prefix + "book1/a.png" gives
            // prefix + "book1/". The entry is removed from the map and its file is deleted.
            int slashIdx = key.indexOf(47, OcfContentProvider.getUriPrefix(packageName).length());
            String actualAssetPath = slashIdx < 0 ? null : key.substring(0, slashIdx + 1);
            if (assetPath.equals(actualAssetPath)) {
              it.remove();
              ((File) entry.getValue()).delete();
            }
          }
        }
      }
      this.mediaPlaybackListener = null;
    }
    MotionEvent lastEvent = this.lastMultiTouchEvent;
    if (lastEvent != null) {
      lastEvent.recycle();
      this.lastMultiTouchEvent = null;
    }
    PageLoader pageLoader = this.pageLoader;
    if (pageLoader != null) {
      // Shutting down also stops the MarkerResolver and navigation answers. Callbacks still queued
      // may never be invoked.
      pageLoader.shutdown();
      this.pageLoader = null;
    }
    SecondaryLoader secondary = this.secondaryLoader;
    if (secondary != null) {
      secondary.loader.shutdown();
      this.secondaryLoader = null;
    }
    PageLoaderHolder holder = this.loaderHolder;
    if (holder != null) {
      holder.loader.shutdown();
      // The holder's single-thread executor must be shut down as well, or its thread stays alive.
      holder.executor.shutdown();
      this.loaderHolder = null;
    }
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      // Pending surface data is flushed before the view is detached.
      surface.flushPendingData();
      removeView(this.pagedSurfaceView);
      this.pagedSurfaceView = null;
    }
    PagerView tiledView = this.pagerView;
    if (tiledView != null) {
      // Workers are flagged to stop and interrupted, and the queue is emptied, before the pager is
      // released.
      tiledView.cancelTasks();
      WorkerPool pool = tiledView.loadExecutor;
      for (TileWorker worker : pool.workers) {
        if (worker != null) {
          worker.stopped = true;
          worker.interrupt();
        }
      }
      pool.queue.clear();
      tiledView.releasePager();
      removeView(this.pagerView);
      this.pagerView = null;
    }
    // Clearing both plugin maps here matters because setBook refills them only for
    // EpubProviderBase sources. Without the clear, a later book would see stale spine entries.
    this.activeRequests.clear();
    resetPageState();
    this.pendingSearches.clear();
    this.cacheData = null;
    PluginHandler handler = this.pluginHandler;
    ((TreeMap) handler.primary).clear();
    ((TreeMap) handler.secondary).clear();
    this.viewerHelper.reset();
    this.pageSpread = 0;
    this.contentMode = 1;
    this.selectionRects = null;
    DualLayerView selection = this.selectionOverlay;
    // Both layers are dropped and the overlay is invalidated, so an old selection is no longer
    // drawn.
    selection.overlayLayer = null;
    selection.underlayLayer = null;
    selection.invalidate();
  }

  /**
   * Resets the tracker so the next first page counts as a change, and lets the overflow hints show
   * again.
   */
  public final void resetPageState() {
    PageChangeTracker tracker = this.pageChangeTracker;
    tracker.lastPage = -1;
    tracker.lastPageIds = null;
    tracker.lastTimeMillis = -1L;
    PageOverlayView overlay = this.pageOverlay;
    HashSet keys = overlay.dirtyDrawables;
    keys.clear();
    keys.add(null);
    overlay.shown = false;
  }

  /**
   * Works only for the pager and returns -1 otherwise. "spine-index:" URIs are 1-based; the plugin
   * handler's result minus one is returned, and values below 1 give -1. A page-position URI is
   * accepted only when its x is inside the page count without the blank page. Any other URI has
   * its book prefix stripped, is read as a CFI fragment or a decoded string, and is looked up
   * first as a sheet key and then as a URI.
   */
  public final int resolvePageIndex(Uri destination) {
    if (this.pagerView != null) {
      if (destination.toString().startsWith("spine-index:")) {
        int spineIndex = PositionUri.parseSpineIndex(destination.toString());
        if (spineIndex >= 1) {
          return this.pluginHandler.getPageIndexForSpine(spineIndex) - 1;
        }
      } else {
        ViewPosition position = PositionUri.parsePagePosition(destination.toString());
        if (position != null) {
          int pageIndex = position.x;
          if (pageIndex >= 0 && pageIndex < this.pagerView.getPageCountWithoutBlankPage()) {
            return pageIndex;
          }
        } else {
          Uri strippedDestination = PositionUri.stripBookPrefix(destination);
          if (strippedDestination != null) {
            String uriStr = strippedDestination.toString();
            String cfi;
            if (uriStr.startsWith("#epubcfi(")) {
              cfi = uriStr.substring(1);
            } else {
              cfi = Uri.decode(uriStr);
            }
            PagerView pagerView = this.pagerView;
            // Uri.decode of a non-null string is not expected to be null. The check keeps a failed
            // decode from reaching the lookups.
            if (cfi == null) {
              throw new IllegalArgumentException("cfi is null");
            }
            SheetLayout layout = pagerView.pager;
            int pageIndex;
            if (layout == null) {
              pageIndex = -1;
            } else {
              pageIndex = layout.indexOfKey(cfi);
            }
            if (pageIndex != -1) {
              return pageIndex;
            }
            SheetLayout layout2 = this.pagerView.pager;
            if (layout2 != null) {
              return layout2.indexOfUri(cfi);
            }
          }
        }
      }
    }
    return -1;
  }

  /**
   * With a surface, the destination is parsed into one of six position types and the matching move
   * call is made. The ViewerRef passes the outcome to resultCallback later. A parse failure
   * reports FALSE at once. With only a pager, the index is resolved synchronously. With no engine,
   * FALSE is reported.
   */
  public final void navigateTo(Uri destination, ResultCallback resultCallback) {
    if (this.pagedSurfaceView != null) {
      SecondaryLoader secondary = this.secondaryLoader;
      if (secondary != null) {
        // Every task still queued on the secondary loader is marked with the "id" key, the same
        // key navigateByRequest uses for its single request.
        ArrayList tasks = secondary.loader.queue.pending;
        int size = tasks.size();
        int index = 0;
        while (index < size) {
          Object task = tasks.get(index);
          index++;
          ((PageLoadTask) task).pending.add("id");
        }
      }
      // Destinations that need resolving first go through the secondary loader: span-format ones
      // as request type 2, and ones with "#-dom-position-/" after the first character as type 1.
      if (SpanMatcher.hasSpanFormatMarker(destination.toString())) {
        navigateByRequest(2, destination, resultCallback);
        return;
      }
      if (destination.toString().indexOf("#-dom-position-/") > 0) {
        navigateByRequest(1, destination, resultCallback);
        return;
      }
      ViewPosition position;
      String cfi;
      int positionType;
      PositionMarker nameAndProgress;
      try {
        String path = destination.toString();
        boolean isCfiFragment = path.startsWith("#epubcfi(");
        position = null;
        if (isCfiFragment) {
          cfi = path.substring(1);
        } else {
          Uri stripped = PositionUri.stripBookPrefix(destination);
          if (stripped == null) {
            cfi = null;
          } else {
            cfi = stripped.toString();
          }
        }
        if (cfi == null) {
          throw new ReaderException(10, null);
        }
        // A CFI is normalized, with brackets collapsed and the range merged, before moveToCfi.
        if (EpubCfiUtil.isCfi(cfi)) {
          cfi = EpubCfiUtil.mergeRange(EpubCfiUtil.collapseBrackets(cfi));
          positionType = 2;
          nameAndProgress = null;
        } else if (cfi.contains("#-acs-position-")) {
          nameAndProgress = null;
          positionType = 3;
        } else if (PositionUri.isPositionUri(cfi)) {
          position = PositionUri.parsePagePosition(cfi);
          if (position == null) {
            throw new ReaderException(10, null);
          }
          nameAndProgress = null;
          positionType = 4;
        } else if (cfi.startsWith("spine-index:")) {
          int spineIndex = PositionUri.parseSpineIndex(cfi);
          if (spineIndex < 1) {
            position = null;
          } else {
            position = new ViewPosition(spineIndex - 1, 0);
          }
          if (position == null) {
            throw new ReaderException(10, null);
          }
          nameAndProgress = null;
          positionType = 5;
        } else if (cfi.contains("#-page-rate-")) {
          // "#-page-rate-" is 12 characters, so the rate starts just after it. For example,
          // "ch1#-page-rate-0.25" gives idref "ch1" and rate 0.25. The marker must not start the
          // string, and the rate must lie in [0, 1).
          int rateIndex = cfi.indexOf("#-page-rate-");
          if (rateIndex >= 1) {
            String idRef = cfi.substring(0, rateIndex);
            rateIndex += 12;
            String progressStr = cfi.substring(rateIndex);
            try {
              float progressRate = Float.parseFloat(progressStr);
              if (!(progressRate < 0.0f) && !(progressRate >= 1.0f)) {
                nameAndProgress = new PositionMarker(progressRate, idRef);
              } else {
                nameAndProgress = null;
              }
            } catch (NumberFormatException e2) {
              nameAndProgress = null;
            }
          } else {
            nameAndProgress = null;
          }
          if (nameAndProgress == null) {
            throw new ReaderException(10, null);
          }
          positionType = 6;
        } else {
          // Anything unrecognized is treated as an href, decoded from the whole destination rather
          // than the stripped one.
          cfi = Uri.decode(destination.toString());
          positionType = 1;
          nameAndProgress = null;
        }
      } catch (ReaderException e3) {
        invokeCallback(resultCallback, Boolean.FALSE);
        return;
      }
      ViewerRef contentJumpCallback = new ViewerRef(resultCallback);
      switch (positionType - 1) {
        case 0:
          this.pagedSurfaceView.moveToHref(cfi, contentJumpCallback);
          return;
        case 1:
          this.pagedSurfaceView.moveToCfi(cfi, contentJumpCallback);
          return;
        case 2:
          this.pagedSurfaceView.moveToAnchor(cfi, contentJumpCallback);
          return;
        case 3:
          this.pagedSurfaceView.moveToPageInItem(position.x, position.y, contentJumpCallback);
          return;
        case 4:
          this.pagedSurfaceView.moveToPageInItem(position.x, 0, contentJumpCallback);
          return;
        case 5:
          this.pagedSurfaceView.moveToRatio(nameAndProgress.name, nameAndProgress.progress, contentJumpCallback);
          return;
        default:
          invokeCallback(resultCallback, Boolean.FALSE);
          return;
      }
    }
    if (this.pagerView != null) {
      int pageIndex = resolvePageIndex(destination);
      if (pageIndex >= 0) {
        // The helper is reset before the new statuses are reported, so state from before the jump
        // is not mixed in.
        this.pagerView.jumpToPage(pageIndex);
        List<PageStatus> statuses = this.pagerView.getCurrentPageStatuses();
        if (statuses != null) {
          ViewerHelper helper = this.viewerHelper;
          helper.reset();
          helper.notifyStatuses(statuses, this.pagerView.isAnimating());
        }
        invokeCallback(resultCallback, Boolean.TRUE);
        return;
      }
      invokeCallback(resultCallback, Boolean.FALSE);
      return;
    }
    invokeCallback(resultCallback, Boolean.FALSE);
  }

  /**
   * Without a secondary loader the callback gets FALSE at once. Otherwise one request labelled
   * "id" is queued, and the answer is handled by the listener below.
   */
  public final void navigateByRequest(int requestType, Uri destination, ResultCallback resultCallback) {
    SecondaryLoader secondary = this.secondaryLoader;
    if (secondary == null) {
      invokeCallback(resultCallback, Boolean.FALSE);
      return;
    }
    LabeledValue[] pairsArr = new LabeledValue[1];
    String uriString = destination.toString();
    pairsArr[0] = new LabeledValue("id", uriString);
    PageLoader pageLoader2 = secondary.loader;
    // The resolved CFI of the single request is navigated to; no CFI reports FALSE.
    ResultListener consumer = entries -> {
      String cfi = entries != null ? entries[0].location : null;
      if (cfi != null) {
        // The recursive call takes the plain CFI path, because a "#epubcfi(" fragment matches
        // neither the span nor the dom-position test.
        navigateTo(Uri.parse("#".concat(cfi)), resultCallback);
      } else {
        invokeCallback(resultCallback, Boolean.FALSE);
      }
    };
    pageLoader2.queue.addEntry(new PageLoadTask(pageLoader2, requestType, pairsArr, consumer));
  }

  /**
   * Adds the pager at index 0, under the overlays, and pushes every stored setting that the pager
   * supports. It then applies the animation, the gesture, the overlay drawables and the viewer
   * configuration, so nothing set before the book opened is lost.
   */
  public final PagerView createContinuousViewer() {
    addView(this.pagerView = new PagerView(getContext()), 0, new ViewGroup.LayoutParams(-1, -1));
    this.pagerView.setContinuousScrollPrevSheetCacheExtent(this.scrollPreviousCacheExtent);
    this.pagerView.setContinuousScrollNextSheetCacheExtent(this.scrollNextCacheExtent);
    this.pagerView.setMaxScale(this.maxClampedScale);
    this.pagerView.setKeepScale(this.keepScale);
    this.pagerView.setSlideAnimationDuration(this.slideAnimationDuration);
    this.pagerView.setLinkRectColor(this.linkRectColor);
    this.pagerView.setPageTransitionThreshold(this.pageTransitionThreshold);
    this.pagerView.setTapEventListener(new HitTestDelegate(this));
    this.pagerView.setOnDrawListener(new HitTestDelegate(this));
    this.pagerView.setOnPageChangedListener(this.pageChangeTracker);
    this.pagerView.setOnAccessScrollListener(new BookViewAdapter(this));
    this.pagerView.activeTasks.add(this.viewerEntry);
    this.pagerView.setPinchGestureListener(new PageViewHelper(this));
    this.pagerView.setPageManipulationCompleteListener(new PageViewHelper(this));
    this.pagerView.setOnDrawingAreaChangedListener(new BookViewAdapter(this));
    this.pagerView.setViewerStageChangeListener(this.viewerStageAdapter);
    // BACKGROUND_COLOR draws page layers one by one, and any other value draws all at once.
    // setDrawingColorOnLoading uses the same mapping.
    this.pagerView.setPageDrawingStyle(
        this.drawingColorOnLoading == ColorTarget.BACKGROUND_COLOR
            ? RenderMode.PER_LAYER : RenderMode.ALL_AT_ONCE);
    applyPageTransitionAnimation();
    applyPageChangingGesture();
    applyOverlayDrawables();
    applyViewerConfig();
    return this.pagerView;
  }

  /**
   * Reports whether the surface shows a selection. Returns false when there is no surface.
   */
  public final boolean isMediaPlaying() {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface == null) {
      return false;
    }
    return surface.selectionState.shown;
  }

  /**
   * While the layout is not ready to show its pages, null is passed to applyQuery.
   * Otherwise the view scrolls only when a matching item is found.
   */
  public final void showConnectedContent(String contentPath) {
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      SheetLayout layout = pagerView.pager;
      if (layout != null && !layout.isViewReady()) {
        this.pagerView.applyQuery(null);
        return;
      }
      String connectedUri = getCgvConnectedUriFromContentPath(contentPath);
      if (connectedUri != null) {
        this.pagerView.applyQuery(connectedUri);
      }
    }
  }

  /**
   * Hands the error to the viewer error listener, if one is set.
   */
  public final void notifyError(ReaderException error) {
    ViewerErrorListener listener = this.viewerErrorListener;
    if (listener != null) {
      listener.onError(error);
    }
  }

  @Override
  public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    // The overlay records the new size and stops drawing. refreshLayout then re-applies the
    // styles, because spread, orientation and fit all depend on whether width is greater than
    // height.
    PageOverlayView overlay = this.pageOverlay;
    overlay.viewWidth = width;
    overlay.viewHeight = height;
    overlay.drawingEnabled = false;
    overlay.invalidate();
    refreshLayout();
  }

  /**
   * Must run on the main thread. The previous viewer is always released first, so a null book just
   * clears the view. An EpubContainer builds the surface and a LazyHolder builds the pager. Any
   * other ContentProvider type throws ClassCastException after the release.
   */
  public final void setBook(ContentProvider library, Uri startUri) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("BookPageView must be invoked from the main thread.");
    }
    releaseViewer();
    if (library != null) {
      PanelCallbackWrapper panel = this.panelCallback;
      // The panel's dispatching flag is cleared before anything else, so getCurrentPageNumbers can
      // report pager pages again.
      panel.dispatching = false;
      PageInfo initialSettings = this.configuration;
      if (library instanceof EpubContainer) {
        PanelCallbackWrapper.notifyOnce(panel);
        EpubContainer epubContainer = (EpubContainer) library;
        PublicationLoader content = epubContainer.getContent();
        if (content == null) {
          // Error type 6 is reported when the container has no content. The pending runnables are
          // then run with false, and no engine is created.
          notifyError(new ReaderException(6, null));
          PanelCallbackWrapper.flushPendingRunnables(panel, false);
          return;
        }
        List mediaPlayers;
        if (!content.ensureLoaded()) {
          mediaPlayers = new ArrayList<>();
        } else {
          mediaPlayers = (List) content.packageDoc.loaded.get("mediaplayer");
        }
        if (mediaPlayers != null && !mediaPlayers.isEmpty()) {
          "external".equalsIgnoreCase((String) mediaPlayers.get(0));
        }
        this.mediaPlaybackListener = new MediaPlaybackListener(getContext(), epubContainer);
        // Only RIGHT_TO_LEFT writing gives right-to-left progression. Every other writing mode
        // gives left-to-right.
        PageProgression readingDirection = epubContainer.writingMode == WritingMode.RIGHT_TO_LEFT
            ? PageProgression.RIGHT_TO_LEFT : PageProgression.LEFT_TO_RIGHT;
        SelectionHandle scrollHint;
        // The start URI is parsed like navigateTo, but the position types map to different
        // SelectionHandle modes. Href gives 3, CFI gives 2, acs gives 4, page and spine positions
        // both give 6, and page rate gives 5. Any parse failure, or a null start URI, opens with
        // mode 1 and reports the error to the listener.
        if (startUri != null) {
          try {
            String path = startUri.toString();
            String cfi;
            if (path.startsWith("#epubcfi(")) {
              cfi = path.substring(1);
            } else {
              Uri stripped = PositionUri.stripBookPrefix(startUri);
              if (stripped == null) {
                cfi = null;
              } else {
                cfi = stripped.toString();
              }
            }
            if (cfi == null) {
              throw new ReaderException(10, null);
            }
            String convertedCfi;
            ViewPosition position;
            PositionMarker nameAndProgress;
            int positionType;
            if (EpubCfiUtil.isCfi(cfi)) {
              convertedCfi = EpubCfiUtil.mergeRange(EpubCfiUtil.collapseBrackets(cfi));
              position = null;
              nameAndProgress = null;
              positionType = 2;
            } else if (cfi.contains("#-acs-position-")) {
              positionType = 3;
              convertedCfi = cfi;
              position = null;
              nameAndProgress = null;
            } else if (PositionUri.isPositionUri(cfi)) {
              position = PositionUri.parsePagePosition(cfi);
              if (position == null) {
                throw new ReaderException(10, null);
              }
              positionType = 4;
              convertedCfi = cfi;
              nameAndProgress = null;
            } else if (cfi.startsWith("spine-index:")) {
              int spineIndex = PositionUri.parseSpineIndex(cfi);
              if (spineIndex < 1) {
                position = null;
              } else {
                position = new ViewPosition(spineIndex - 1, 0);
              }
              if (position == null) {
                throw new ReaderException(10, null);
              }
              convertedCfi = cfi;
              nameAndProgress = null;
              positionType = 5;
            } else if (cfi.contains("#-page-rate-")) {
              int rateIndex = cfi.indexOf("#-page-rate-");
              if (rateIndex >= 1) {
                String idRef = cfi.substring(0, rateIndex);
                rateIndex += 12;
                String progressStr = cfi.substring(rateIndex);
                try {
                  float progressRate = Float.parseFloat(progressStr);
                  if (!(progressRate < 0.0f) && !(progressRate >= 1.0f)) {
                    nameAndProgress = new PositionMarker(progressRate, idRef);
                  } else {
                    nameAndProgress = null;
                  }
                } catch (NumberFormatException e2) {
                  nameAndProgress = null;
                }
              } else {
                nameAndProgress = null;
              }
              if (nameAndProgress == null) {
                throw new ReaderException(10, null);
              }
              convertedCfi = cfi;
              position = null;
              positionType = 6;
            } else {
              convertedCfi = Uri.decode(startUri.toString());
              positionType = 1;
              position = null;
              nameAndProgress = null;
            }
            int slot = positionType - 1;
            if (slot != 0) {
              if (slot != 1) {
                if (slot != 2) {
                  if (slot != 3 && slot != 4) {
                    if (slot != 5) {
                      throw new ReaderException(10, null);
                    }
                    scrollHint = new SelectionHandle(5, null, null, nameAndProgress);
                  } else {
                    scrollHint = new SelectionHandle(6, null, position, null);
                  }
                } else {
                  scrollHint = new SelectionHandle(4, cfi, null, null);
                }
              } else {
                scrollHint = new SelectionHandle(2, convertedCfi, null, null);
              }
            } else {
              scrollHint = new SelectionHandle(3, convertedCfi, null, null);
            }
          } catch (ReaderException e3) {
            scrollHint = new SelectionHandle(1, null, null, null);
            notifyError(e3);
          }
        } else {
          scrollHint = new SelectionHandle(1, null, null, null);
        }
        getFileScrambleListener();
        EpubFileProvider generator = new EpubFileProvider(epubContainer);
        PageRef[] cells = content.getSpineItems();
        MultiCallbackAdapter sharedListener = new MultiCallbackAdapter();
        // All three loaders share the same file provider, spine list and listener, so their
        // answers come from the same content. The holder gets its own single-thread executor.
        this.pageLoader = new PageLoader(generator, cells, sharedListener);
        this.secondaryLoader = new SecondaryLoader(generator, cells, sharedListener);
        PageLoaderHolder holder = new PageLoaderHolder();
        holder.counter = 1;
        holder.loader = new PageLoader(generator, cells, sharedListener);
        holder.executor = Executors.newFixedThreadPool(1, new PriorityThreadFactory());
        this.loaderHolder = holder;
        this.contentMode = epubContainer.sourceType;
        PagedSurfaceView surface = this.pagedSurfaceView = new PagedSurfaceView(getContext());
        // The configuration's title, author and pageLabel strings are passed as the cache, font
        // and data directories.
        String cacheDir = initialSettings.title;
        String fontDir = initialSettings.author;
        String dataDir = initialSettings.pageLabel;
        MarsInitParams params = new MarsInitParams();
        params.cacheDir = cacheDir;
        params.fontDir = fontDir;
        params.dataDir = dataDir;
        params.tempDir = "";
        params.userAgent = "";
        params.language = "";
        params.replacedElementHeightQuirk = true;
        surface.initialize(params);
        // Index 0 keeps the surface under the overlays added by the constructor.
        addView(this.pagedSurfaceView, 0, new ViewGroup.LayoutParams(-1, -1));
        this.pagedSurfaceView.setMaxScale(this.maxClampedScale);
        this.pagedSurfaceView.setSlideAnimationDuration(this.slideAnimationDuration);
        this.pagedSurfaceView.setCurlAnimationDuration(this.curlAnimationDuration);
        this.pagedSurfaceView.setPageTransitionThreshold(this.pageTransitionThreshold);
        BookPageViewExt ext = (BookPageViewExt) this;
        this.pagedSurfaceView.setGestureDetector(new GestureDetector(getContext().getApplicationContext(),
            new GestureHandler(ext, 0)));
        this.pagedSurfaceView.setOnRequestMovingBlockListener(new BookViewAdapter(ext));
        this.pagedSurfaceView.setOnAnalysisListener(this.analysisAdapter);
        this.pagedSurfaceView.addLayoutListener(this.layoutRenderListener);
        this.pagedSurfaceView.setOnDrawListener(new HitTestDelegate(this));
        this.pagedSurfaceView.setSelectionEventListener(new PageViewHelper(ext));
        this.pagedSurfaceView.setOnPageChangedListener(this.pageChangeTracker);
        PagedSurfaceView pagedSurfaceView = this.pagedSurfaceView;
        ViewState touchListener = new ViewState();
        touchListener.extra = ext;
        touchListener.payload = new PointF();
        touchListener.enabled = false;
        touchListener.visible = false;
        pagedSurfaceView.setTouchEventWithSelectingListener(touchListener);
        this.pagedSurfaceView.setDefaultVideoPosterProvider(new HitTestDelegate(ext));
        this.pagedSurfaceView.setKeepScale(this.keepScale);
        this.pagedSurfaceView.setOnAccessScrollListener(new PageViewHelper(ext));
        this.pagedSurfaceView.setPinchGestureListener(new PageViewHelper(this));
        this.pagedSurfaceView.setPageManipulationCompleteListener(new HitTestDelegate(ext));
        // Must follow the view's creation, because the policy is sent only to an existing surface.
        applyMediaPlaybackPolicy();
        this.pagedSurfaceView.setPageCountsCacheChangeListener(this.pageCountsAdapter);
        this.pagedSurfaceView.setOpfErrorHandler(this.opfErrorHandler);
        this.pagedSurfaceView.setNavErrorHandler(this.navErrorHandler);
        this.pagedSurfaceView.setDisplayablePageRestrictor(this.displayableRestrictor);
        this.pagedSurfaceView.addFrameListener(this.pageCountsCallbacks);
        // Rebuilds annotations from the stored JSON objects. An entry is skipped when it lacks an
        // id, a color or a first range, or when its color does not parse. The type defaults to
        // "normal".
        AnnotationList highlights = this.textHighlightData;
        ArrayList sorted = new ArrayList<>();
        Iterator markerIter = highlights.items.iterator();
        while (markerIter.hasNext()) {
          JSONObject markerItem = (JSONObject) markerIter.next();
          String idStr = markerItem.optString("id");
          String typeStr = markerItem.optString("type", "normal");
          String colorStr = markerItem.optString("color");
          JSONArray rangeArray = markerItem.optJSONArray("ranges");
          if (rangeArray == null) {
            continue;
          }
          String rangeStr = rangeArray.optString(0);
          if (!TextUtils.isEmpty(idStr) && !TextUtils.isEmpty(colorStr) && !TextUtils.isEmpty(rangeStr)) {
            // Parses "rgba(r,g,b,a)" with a fractional alpha.
            Integer color;
            try {
              String compact = colorStr.replaceAll(" ", "");
              // For example, "rgba(255, 0, 0, 0.5)" loses its spaces, splits into 255, 0, 0 and
              // 0.5, and 0.5 times 255 truncates to an alpha of 127. A string without parentheses
              // or with fewer than four parts is skipped.
              String[] parts = compact.substring(compact.indexOf("(") + 1, compact.indexOf(")")).split(",");
              int red = Integer.parseInt(parts[0]);
              int green = Integer.parseInt(parts[1]);
              int blue = Integer.parseInt(parts[2]);
              int alpha = (int) (Double.parseDouble(parts[3]) * 255.0);
              color = Color.argb(alpha, red, green, blue);
            } catch (IndexOutOfBoundsException | NumberFormatException e3) {
              color = null;
            }
            if (color != null) {
              sorted.add(new Annotation(idStr, rangeStr, typeStr, color.intValue()));
            }
          }
        }
        // If any annotation's range is in span format, the whole list goes through loadMarkers so
        // the loader can resolve it. Otherwise the list is set on the surface directly. An empty
        // list sets nothing.
        int markerCount = sorted.size();
        int markerIndex = 0;
        while (true) {
          if (markerIndex >= markerCount) {
            if (!sorted.isEmpty()) {
              this.pagedSurfaceView.setMarkers(toMarkers(sorted));
            }
            break;
          }
          Annotation marker = (Annotation) sorted.get(markerIndex);
          markerIndex++;
          if (SpanMatcher.hasSpanFormatMarker(marker.ranges)) {
            loadMarkers((Annotation[]) sorted.toArray(new Annotation[sorted.size()]), null, true);
            break;
          }
        }
        applyPageTransitionAnimation();
        applyPageChangingGesture();
        applyOverlayDrawables();
        applyContentStyle();
        if (this.pagedSurfaceView != null) {
          // The script starts by declaring a global object with an empty externalPlayerMedia
          // array. The asset's lines are then appended, each ending with a newline. A read failure
          // is rethrown unchecked, which aborts setBook after the surface is already attached.
          StringBuilder builder = new StringBuilder("var _PUBLUS_READER = {};\n_PUBLUS_READER.externalPlayerMedia = [");
          builder.append("];\n");
          try {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets()
                .open("publus_reader/media_controller.js")))) {
              while (true) {
                String line = reader.readLine();
                if (line == null) {
                  break;
                }
                builder.append(line);
                builder.append('\n');
              }
            }
          } catch (IOException e5) {
            throw new RuntimeException(e5);
          }
          this.pagedSurfaceView.setJavaScriptMessageListener(this.javaScriptListener);
          this.pagedSurfaceView.setInjectingJavaScript(builder.toString());
        }
        if (this.pagedSurfaceView != null) {
          // The pending cache is consumed here whether or not it was applied. A version mismatch
          // or bad JSON still moves it into cacheData.
          String pendingCache = this.cacheDataPending;
          if (pendingCache != null) {
            // Page count caches are only restored for cache format version 105.
            restoreCaches: {
              try {
                if (new JSONObject(pendingCache).getInt("version") != 105) {
                  break restoreCaches;
                }
              } catch (JSONException e7) {
                break restoreCaches;
              }
              ViewSettings[] loadViewSettings = null;
              try {
                loadViewSettings = WorkUtils.parsePageCaches(new JSONObject(this.cacheDataPending));
              } catch (JSONException e8) {
                // malformed caches are ignored
              }
              if (loadViewSettings != null) {
                this.pagedSurfaceView.setPageCountCaches(loadViewSettings);
              }
            }
            this.cacheData = this.cacheDataPending;
            this.cacheDataPending = null;
          }
        }
        // The page count caches and injected script must already be set here, because opening
        // starts layout. The container's spread mode is passed minus one.
        this.pagedSurfaceView.openDocument(generator, getFileScrambleKey(), scrollHint, readingDirection,
            epubContainer.spreadMode - 1);
        return;
      }
      if (!(library instanceof LazyHolder)) {
        throw new ClassCastException();
      }
      LazyHolder providerHolder = (LazyHolder) library;
      // The pager path reads only the location after the book prefix is stripped.
      Uri location = PositionUri.stripBookPrefix(startUri);
      PanelCallbackWrapper.notifyOnce(panel);
      PageItemSource source;
      try {
        // getValue() can throw ResourceException without declaring it
        if (false) {
          throw (ResourceException) null;
        }
        source = providerHolder.getValue();
      } catch (ResourceException e9) {
        notifyError(new ReaderException(ReaderException.typeOf(e9), e9));
        PanelCallbackWrapper.flushPendingRunnables(panel, false);
        return;
      }
      source.getPageCount();
      // An empty source is rejected; for example, a count of 0 gives "beginIndex(0) >=
      // endPageIndex(0)".
      int endPageIndex = source.getPageCount();
      if (endPageIndex > source.getPageCount()) {
        throw new IndexOutOfBoundsException("endPageIndex(" + endPageIndex + ") > getPageCount("
            + source.getPageCount() + ")");
      }
      if (endPageIndex <= 0) {
        throw new IllegalArgumentException("beginIndex(0) >= endPageIndex(" + endPageIndex + ")");
      }
      // The pager is given the full range from 0 to the page count.
      source.firstIndex = 0;
      source.secondIndex = endPageIndex;
      boolean isEpubProvider = providerHolder instanceof EpubProviderBase;
      PluginHandler handler = this.pluginHandler;
      // Spine items with properties go into the secondary map; the others get running numbers in
      // the primary map. For example, four items where only the second has properties give
      // secondary {2} and primary {1→1, 3→2, 4→3}.
      if (isEpubProvider) {
        EpubContainer container = ((EpubProviderBase) providerHolder).container;
        if (container.getContent() != null) {
          PageRef[] index = container.getContent().getSpineItems();
          int fullPages = 1;
          for (int di = 0; di < index.length; di++) {
            PropertyBag resolvedElems = index[di].props;
            if (resolvedElems != null) {
              ((TreeMap) handler.secondary).put(di + 1, resolvedElems);
            } else {
              ((TreeMap) handler.primary).put(di + 1, fullPages);
              fullPages++;
            }
          }
        }
      }
      PublicationInfo pubInfo = providerHolder.getContent();
      if (pubInfo instanceof PublicationLoader) {
        PublicationLoader loader = (PublicationLoader) pubInfo;
        this.pageSpread = !loader.ensureLoaded() ? 0 : loader.packageDoc.spread;
      }
      // With no location the pager opens at its start. A spine index below 1 is clamped to 1. Any
      // other location is looked up as a key, then as a URI, and falls back to page 0.
      if (location == null) {
        createContinuousViewer().setContent(source);
      } else if (location.toString().startsWith("spine-index:")) {
        int spineIndex = PositionUri.parseSpineIndex(location.toString());
        int clampedSpineIndex = spineIndex < 1 ? 1 : spineIndex;
        PagerView pagerView3 = createContinuousViewer();
        int realIndex = handler.getPageIndexForSpine(clampedSpineIndex) - 1;
        SheetLayout layout = pagerView3.replaceBook(source);
        if (layout != null) {
          pagerView3.initPager(layout, realIndex);
        }
        pagerView3.requestRender();
      } else {
        PagerView pagerView4 = createContinuousViewer();
        String idref = location.toString();
        String cfi;
        if (idref.startsWith("#epubcfi(")) {
          cfi = idref.substring(1);
        } else {
          cfi = Uri.decode(idref);
        }
        SheetLayout newLayout = pagerView4.replaceBook(source);
        if (newLayout != null) {
          int result4 = newLayout.indexOfKey(cfi);
          if (result4 == -1) {
            result4 = newLayout.indexOfUri(cfi);
          }
          pagerView4.initPager(newLayout, result4 == -1 ? 0 : result4);
        }
        pagerView4.requestRender();
      }
    }
  }

  /**
   * Re-applies every configuration path. The two style methods each do nothing without their
   * engine. For the pager, the sheet items are rebuilt and scrolling is finished, so pages pick up
   * the new fit and gap.
   */
  public final void refreshLayout() {
    applyOverlayDrawables();
    applyContentStyle();
    applyViewerConfig();
    if (this.pagerView != null) {
      PanelCallbackWrapper.notifyOnce(this.panelCallback);
      this.viewerHelper.reset();
      SheetLayout layout = this.pagerView.pager;
      if (layout != null) {
        layout.buildSheetItems();
        layout.finishScroll(true);
      }
    }
  }

  /**
   * Parses like navigateTo and passes the result to the callback. The surface path answers through
   * PageIndexAdvancer. A null URI, a parse failure or a page-rate URI gives -1. For the pager the
   * 0-based index is turned into a 1-based number, for example index 4 gives 5. The callback must
   * not be null, because it is called directly.
   */
  public final void requestPageNumber(Uri uri, ResultCallback callback) {
    Integer notFound = -1;
    if (this.pagedSurfaceView != null) {
      ViewPosition position;
      String cfi;
      int positionType;
      try {
        position = null;
        if (uri != null) {
          String path = uri.toString();
          if (path.startsWith("#epubcfi(")) {
            cfi = path.substring(1);
          } else {
            Uri stripped = PositionUri.stripBookPrefix(uri);
            if (stripped != null) {
              cfi = stripped.toString();
            } else {
              cfi = null;
            }
          }
        } else {
          cfi = null;
        }
        if (cfi == null) {
          throw new ReaderException(10, null);
        }
        if (EpubCfiUtil.isCfi(cfi)) {
          cfi = EpubCfiUtil.mergeRange(EpubCfiUtil.collapseBrackets(cfi));
          positionType = 2;
        } else if (cfi.contains("#-acs-position-")) {
          positionType = 3;
        } else if (PositionUri.isPositionUri(cfi)) {
          position = PositionUri.parsePagePosition(cfi);
          if (position == null) {
            throw new ReaderException(10, null);
          }
          positionType = 4;
        } else if (cfi.startsWith("spine-index:")) {
          int spineIndex = PositionUri.parseSpineIndex(cfi);
          if (spineIndex < 1) {
            position = null;
          } else {
            position = new ViewPosition(spineIndex - 1, 0);
          }
          if (position == null) {
            throw new ReaderException(10, null);
          }
          positionType = 5;
        } else if (cfi.contains("#-page-rate-")) {
          int rateIndex = cfi.indexOf("#-page-rate-");
          PositionMarker nameAndProgress;
          if (rateIndex >= 1) {
            String idRef = cfi.substring(0, rateIndex);
            rateIndex += 12;
            String progressStr = cfi.substring(rateIndex);
            try {
              float progressRate = Float.parseFloat(progressStr);
              if (!(progressRate < 0.0f) && !(progressRate >= 1.0f)) {
                nameAndProgress = new PositionMarker(progressRate, idRef);
              } else {
                nameAndProgress = null;
              }
            } catch (NumberFormatException e2) {
              nameAndProgress = null;
            }
          } else {
            nameAndProgress = null;
          }
          if (nameAndProgress == null) {
            throw new ReaderException(10, null);
          }
          positionType = 6;
        } else {
          cfi = Uri.decode(uri.toString());
          positionType = 1;
        }
      } catch (ReaderException e3) {
        callback.accept(notFound);
        return;
      }
      PageIndexAdvancer pageNumberCallback = new PageIndexAdvancer(callback);
      switch (positionType - 1) {
        case 0:
          this.pagedSurfaceView.requestSelect(cfi, pageNumberCallback);
          return;
        case 1:
          this.pagedSurfaceView.requestSearch(cfi, pageNumberCallback);
          return;
        case 2:
          this.pagedSurfaceView.requestCopy(cfi, pageNumberCallback);
          return;
        case 3:
          this.pagedSurfaceView.requestRange(position.x, position.y, pageNumberCallback);
          return;
        case 4:
          this.pagedSurfaceView.requestRange(position.x, 0, pageNumberCallback);
          return;
        case 5:
          callback.accept(notFound);
          return;
        default:
          throw new RuntimeException();
      }
    }
    if (this.pagerView != null) {
      int pageIndex = resolvePageIndex(uri);
      if (pageIndex >= 0) {
        callback.accept(pageIndex + 1);
        return;
      }
    }
    callback.accept(notFound);
  }

  /**
   * The surface answers at once when its gesture state matches a pair. Otherwise the callback is
   * parked in a set and answered later. The pager reads the current sheet item's decoded position;
   * an "epubcfi" value is turned into a "#" fragment. Any missing piece gives null.
   */
  public final void requestCurrentPosition(ResultCallback callback) {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      CallbackDispatcher positionCallback = new CallbackDispatcher(callback, 1);
      SelectionSet resolver = surface.gestureState;
      if (resolver.matchesPair()) {
        positionCallback.dispatch(((PositionInfo) resolver.entries.get(resolver.index)).label);
        return;
      }
      ((Set) resolver.nameBuffer.payload).add(positionCallback);
      return;
    }
    PagerView pagerView = this.pagerView;
    Uri uri = null;
    if (pagerView != null) {
      int currentPageIndex = pagerView.getCurrentPageIndex();
      SheetLayout layout = pagerView.pager;
      String position;
      if (layout != null) {
        SizeSpec item = layout.getSheetItem(currentPageIndex);
        StringSource positionSource;
        if (item != null) {
          positionSource = item.source.getDecoder();
        } else {
          positionSource = null;
        }
        if (positionSource != null) {
          position = positionSource.get();
        } else {
          position = null;
        }
      } else {
        position = null;
      }
      if (position != null && position.startsWith("epubcfi")) {
        position = "#".concat(position);
      }
      callback.accept(position != null ? Uri.parse(position) : uri);
      return;
    }
    callback.accept(null);
  }

  public void setAdvertisementViewProvider(AdvertisementViewProvider advertisementViewProvider) {}

  public void setAnalysisListener(TapListener tapListener) {
    this.analysisListener = tapListener;
  }

  /**
   * Re-applied only on change, because the policy object is shared and resending it would be
   * redundant.
   */
  public void setAudioPlayingType(PauseMode type) {
    if (type != this.audioPlayingType) {
      this.audioPlayingType = type;
      applyMediaPlaybackPolicy();
    }
  }

  public void setCurlAnimationDuration(int duration) {
    this.curlAnimationDuration = duration;
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.setCurlAnimationDuration(duration);
    }
  }

  public void setCustomViewListener(CustomViewListener listener2) {}

  public void setDefaultVideoPosterProvider(VideoPosterProvider videoPosterProvider) {}

  public void setDrawListener(ZoomListener drawListener2) {
    this.drawListener = drawListener2;
  }

  public void setDrawingColorOnLoading(ColorTarget drawingColorOnLoading2) {
    this.drawingColorOnLoading = drawingColorOnLoading2;
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      pagerView.setPageDrawingStyle(drawingColorOnLoading2 == ColorTarget.BACKGROUND_COLOR
          ? RenderMode.PER_LAYER : RenderMode.ALL_AT_ONCE);
    }
  }

  public void setEndOfBookListener(EndOfBookListener endOfBookListener2) {
    this.endOfBookListener = endOfBookListener2;
  }

  public void setEndSelectionHandle(PageLayer handle) {
    if (handle == null) {
      this.endSelectionHandle = new SelectionHandle(this.selectionOverlay, 2);
      return;
    }
    this.endSelectionHandle = handle;
  }

  public void setExternalMediaPlayerListener(ExternalMediaPlayerListener listener2) {}

  public void setFileScrambleKey(int fileScrambleKey2) {
    this.fileScrambleKey = fileScrambleKey2;
  }

  public void setFileScrambleListener(LinkListener fileScrambleListener1) {}

  @Deprecated
  public void setFlickPageChangeEnabled(boolean enabled) {
    // true maps to FLICK_AND_SWIPE and false maps to DISABLE.
    setPageChangingGesture(enabled ? TouchSwipeMode.FLICK_AND_SWIPE : TouchSwipeMode.DISABLE);
  }

  public void setFlickSwitchingEnabled(boolean enabled) {}

  public void setKeepScale(boolean keepScale2) {
    this.keepScale = keepScale2;
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.setKeepScale(keepScale2);
      return;
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      pagerView.setKeepScale(keepScale2);
    }
  }

  public void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider linkAreaHighlighter) {
    this.viewerHelper.linkAreaHighlightViewProvider = linkAreaHighlighter;
  }

  /**
   * Only the pager receives the color; with a surface the value is only stored.
   */
  public void setLinkRectColor(int color2) {
    this.linkRectColor = color2;
    if (this.pagedSurfaceView == null) {
      PagerView pagerView = this.pagerView;
      if (pagerView != null) {
        pagerView.setLinkRectColor(color2);
      }
    }
  }

  public void setMaxClampedScale(float maxClampedScale2) {
    this.maxClampedScale = maxClampedScale2;
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.setMaxScale(maxClampedScale2);
      return;
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      pagerView.setMaxScale(maxClampedScale2);
    }
  }

  public void setMessageListener(MessageListener listener2) {}

  public void setPageAnimationType(PageTurnMode pageAnimationType2) {
    this.pageAnimationType = pageAnimationType2;
    applyPageTransitionAnimation();
  }

  public void setPageChangeListener(ReaderListener readerCallback) {
    this.pageChangeListener = readerCallback;
  }

  public void setPageChangingGesture(TouchSwipeMode pageChangingGesture2) {
    this.pageChangingGesture = pageChangingGesture2;
    applyPageChangingGesture();
  }

  /**
   * The value is clamped to [0.01, 0.99], then truncated to two decimals using its shortest
   * decimal string. For example, 0.567 gives 0.56, 0.005 gives 0.01 and 1.2 gives 0.99.
   */
  public void setPageTransitionThreshold(float pageTransitionThreshold2) {
    float limit = 0.01f;
    if (!(pageTransitionThreshold2 < 0.01f)) {
      limit = 0.99f;
      if (pageTransitionThreshold2 > 0.99f) {
        pageTransitionThreshold2 = limit;
      }
    } else {
      pageTransitionThreshold2 = limit;
    }
    float threshold = new BigDecimal(String.valueOf(pageTransitionThreshold2)).setScale(2, RoundingMode.DOWN)
        .floatValue();
    this.pageTransitionThreshold = threshold;
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.setPageTransitionThreshold(threshold);
      return;
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      pagerView.setPageTransitionThreshold(threshold);
    }
  }

  public void setScale(float scale) {
    zoomTo(scale, null);
  }

  public void setScaleListener(StateListener listener2) {
    this.scaleListener = listener2;
  }

  /**
   * Negative extents throw. The value is only stored and reaches the pager at the next
   * createContinuousViewer.
   */
  public void setScrollAnimationNextPageCacheExtent(int nextPageCacheExtent) {
    if (nextPageCacheExtent < 0) {
      throw new IllegalArgumentException();
    }
    this.scrollNextCacheExtent = nextPageCacheExtent;
  }

  public void setScrollAnimationPreviousPageCacheExtent(int previousPageCacheExtent) {
    if (previousPageCacheExtent < 0) {
      throw new IllegalArgumentException();
    }
    this.scrollPreviousCacheExtent = previousPageCacheExtent;
  }

  public void setScrollListener(PageLoadListener scrollListener2) {
    this.scrollListener = scrollListener2;
  }

  public void setSelectionListener(RenderListener listener2) {
    this.selectionListener = listener2;
  }

  public void setSlideAnimationDuration(int duration) {
    this.slideAnimationDuration = duration;
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.setSlideAnimationDuration(duration);
      return;
    }
    PagerView pagerView = this.pagerView;
    if (pagerView != null) {
      pagerView.setSlideAnimationDuration(duration);
    }
  }

  /**
   * null restores the default handle drawn on the selection overlay. It is used by the constructor
   * and by callers that want the default back.
   */
  public void setStartSelectionHandle(PageLayer handle) {
    if (handle == null) {
      this.startSelectionHandle = new SelectionHandle(this.selectionOverlay, 1);
      return;
    }
    this.startSelectionHandle = handle;
  }

  public void setTapEventListener(MarkerListener tapEventListener) {
    this.tapEventListener = tapEventListener;
  }

  /**
   * Array entries that are not objects are skipped. The list reaches the surface only at the next
   * EPUB setBook.
   */
  public void setTextHighlightData(String textHighlightData2) {
    try {
      JSONArray array = new JSONArray(textHighlightData2);
      AnnotationList list = new AnnotationList(0);
      for (int index = 0; index < array.length(); index++) {
        JSONObject object = array.optJSONObject(index);
        if (object != null) {
          list.items.add(object);
        }
      }
      this.textHighlightData = list;
    } catch (JSONException e2) {
      // invalid data leaves the current highlights unchanged
    }
  }

  public void setVideoLoadingProgressView(View progressView) {
    this.videoLoadingProgressView = progressView;
  }

  public void setVideoPlayingType(PauseMode type) {
    if (type != this.videoPlayingType) {
      this.videoPlayingType = type;
      applyMediaPlaybackPolicy();
    }
  }

  public void setViewerErrorListener(ViewerErrorListener viewerErrorListener2) {
    this.viewerErrorListener = viewerErrorListener2;
  }

  /**
   * Span-format URIs are first resolved to a CFI through the holder's loader under a unique id.
   * The answer re-enters this method as a "#" fragment. Other URIs must start with "#", or the
   * callback gets null. The CFI is then normalized and evaluated on the surface.
   */
  public final void requestRangeRects(Uri uri, ResultCallback callback) {
    if (SpanMatcher.hasSpanFormatMarker(uri.toString())) {
      String uriString = uri.toString();
      PageLoaderHolder holder = this.loaderHolder;
      if (holder == null) {
        invokeCallback(callback, null);
        return;
      }
      LabeledValue[] pairsArr = new LabeledValue[1];
      String requestId = "id" + holder.counter;
      pairsArr[0] = new LabeledValue(requestId, uriString);
      PageLoader pageLoader2 = holder.loader;
      // The text of the resolved CFI is requested; no CFI gives null.
      ResultListener consumer = entries -> {
        String cfi = entries != null ? entries[0].location : null;
        if (cfi != null) {
          requestRangeRects(Uri.parse("#".concat(cfi)), callback);
        } else {
          invokeCallback(callback, null);
        }
      };
      pageLoader2.queue.addEntry(new PageLoadTask(pageLoader2, 2, pairsArr, consumer));
      // The counter advances only after a request is queued, so ids stay unique for each holder.
      holder.counter++;
      return;
    }
    if (!uri.toString().startsWith("#")) {
      callback.accept(null);
      return;
    }
    String cfi = uri.toString().substring(1);
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.requestEvaluation(EpubCfiUtil.mergeRange(EpubCfiUtil.collapseBrackets(cfi)), callback::accept);
      return;
    }
    callback.accept(null);
  }

  /**
   * With no focus point, the zoom is centred on the view. The surface ignores the request while it
   * is animating or flinging. It clamps the scale to [1, maxScale], so 6 with a max
   * of 4 becomes 4 and 0.5 becomes 1. The pager clamps the scale the same way itself.
   */
  public final void zoomTo(float scale, PointF focus) {
    float focusX;
    if (focus != null) {
      focusX = focus.x;
    } else {
      focusX = getWidth() / 2.0f;
    }
    float focusY;
    if (focus != null) {
      focusY = focus.y;
    } else {
      focusY = getHeight() / 2.0f;
    }
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      PageNavigator viewport = surface.pageNavigator;
      if (!surface.hasPendingAnimation() && viewport.scroller.getVelocity() == 0.0f) {
        float limit = 1.0f;
        if (!(scale < 1.0f)) {
          limit = surface.maxScale;
          if (scale > limit) {
            scale = limit;
          }
        } else {
          scale = limit;
        }
        // The focus region is rebuilt only when the focus point moves, so repeated zooms at the
        // same point reuse it.
        PageOffset anchor = surface.focusedRegion;
        if (anchor == null || anchor.originX != focusX || anchor.originY != focusY) {
          surface.focusedRegion = new PageOffset(focusX, focusY, viewport);
        }
        float centerX = viewport.viewWidth / 2.0f;
        float centerY = viewport.viewHeight / 2.0f;
        surface.applyZoomAt(surface.focusedRegion, centerX, centerY, scale);
        surface.renderer.renderLater();
        return;
      }
    } else {
      PagerView pagerView = this.pagerView;
      if (pagerView != null) {
        pagerView.animateZoom(focusX, focusY, scale, false);
      }
    }
  }

  /**
   * Clears the selection and cancels all earlier searches before the new callback is installed, so
   * only one search reports at a time. The search is case-sensitive unless IGNORE_CASE is set, and
   * wraps when WRAP is set. Without a surface, SearchEvent(3, 0) is returned at once.
   */
  public final void searchText(String keyword, Set set, ResultCallback callback) {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface != null) {
      surface.clearSelection();
      clearPendingCallbacks();
      setStartSearchCallback(callback);
      this.pagedSurfaceView.evaluateScript(keyword, !set.contains(SearchOption.IGNORE_CASE),
          set.contains(SearchOption.WRAP));
      return;
    }
    callback.accept(new SearchEvent(3, 0));
  }

  /**
   * Pager-only counterpart of applyContentStyle. fitMode 1 gives plain FIT_CENTER, fitMode 2 gives
   * FIT_WIDTH in landscape, and any other value passes the landscape flag with FIT_CENTER.
   * pageSpread 1 forces vertical scrolling and a gap of 0.
   */
  public final void applyViewerConfig() {
    PagerView pagerView = this.pagerView;
    if (pagerView == null) {
      return;
    }
    PageInfo config = this.configuration;
    int fitMode = config.fitMode - 1;
    FitMode fitCenter = FitMode.FIT_CENTER;
    if (fitMode != 0) {
      if (fitMode != 1) {
        this.pagerView.updateScaleType(getWidth() > getHeight(), fitCenter);
      } else {
        this.pagerView.updateScaleType(false, getWidth() > getHeight() ? FitMode.FIT_WIDTH : fitCenter);
      }
    } else {
      this.pagerView.updateScaleType(false, fitCenter);
    }
    int scrollDirection = this.pageSpread == 1 ? 2 : config.endX;
    this.pagerView.setVerticalScroll(scrollDirection == 2);
    int pageGap = this.pageSpread == 1 ? 0 : config.spacing;
    this.pagerView.setPageGap(pageGap);
    this.pagerView.setBackgroundColor(config.backgroundColor);
    this.pagerView.setPageLayoutAreaBackgroundColor(config.pageBackgroundColor);
    this.pagerView.setGutterEnabled(config.startY == 1);
    this.pagerView.setLockScrollDirection(false);
    Bitmap errorThumbnail = config.thumbnail;
    ViewerEntry entry = this.viewerEntry;
    // A thumbnail becomes the pager's error image, and the entry is told to report errors. Without
    // one, both are cleared.
    if (errorThumbnail != null) {
      this.pagerView.setErrorImages(new Bitmap[]{errorThumbnail});
      entry.notifyOnError = true;
      return;
    }
    this.pagerView.setErrorImages(null);
    entry.notifyOnError = false;
  }

  /**
   * A drawable is swapped only when it changed. The old one loses its callback and scheduled
   * frames before the new one is attached and laid out, so the overlay never animates two
   * drawables in one slot.
   */
  public final void applyOverlayDrawables() {
    PageInfo cfg = this.configuration;
    FadeDrawable fadeIn = cfg.fadeIn;
    PageOverlayView overlay = this.pageOverlay;
    Drawable prev = overlay.secondDrawable;
    if (prev != fadeIn) {
      overlay.shown = false;
      overlay.drawingEnabled = false;
      if (prev != null) {
        prev.setCallback(null);
        overlay.unscheduleDrawable(prev);
      }
      overlay.secondDrawable = fadeIn;
      fadeIn.setCallback(overlay);
      overlay.layoutDrawables();
    }
    FadeDrawable fadeOut = cfg.fadeOut;
    PageOverlayView pageOverlay = this.pageOverlay;
    Drawable first = pageOverlay.firstDrawable;
    if (first == fadeOut) {
      return;
    }
    pageOverlay.shown = false;
    pageOverlay.drawingEnabled = false;
    if (first != null) {
      first.setCallback(null);
      pageOverlay.unscheduleDrawable(first);
    }
    pageOverlay.firstDrawable = fadeOut;
    fadeOut.setCallback(pageOverlay);
    pageOverlay.layoutDrawables();
  }

  /**
   * Surface-only counterpart of applyViewerConfig; it fills the content style and ends with
   * sendInitialSettings. A text or page background color of 0 means the default. The font size is
   * the percentage of 16, rounded and at least 1, for example 150 gives 24 and 0 gives 1. Negative
   * margins or a background with alpha below 255 throw IllegalArgumentException.
   */
  public final void applyContentStyle() {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface == null) {
      return;
    }
    ContentViewStyle renderer = surface.getContentViewStyle();
    ArgbColor defaultColor = ArgbColor.DEFAULT;
    PageInfo config = this.configuration;
    int textColor = config.textColor;
    ArgbColor textArgb;
    if (textColor != 0) {
      textArgb = new ArgbColor(
          Color.argb(Color.alpha(textColor), Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
    } else {
      textArgb = defaultColor;
    }
    renderer.textColor = textArgb;
    renderer.defaultTextColor = defaultColor;
    int pageBackground = config.pageBackgroundColor;
    if (pageBackground != 0) {
      defaultColor = new ArgbColor(Color.argb(Color.alpha(pageBackground), Color.red(pageBackground),
          Color.green(pageBackground), Color.blue(pageBackground)));
    }
    renderer.backgroundColor = defaultColor;
    renderer.pageBackgroundColor = defaultColor;
    renderer.selectionColor = -2146991702;
    renderer.selectionTextColor = -16777216;
    int fontSize = Math.round(config.fontSizePercent / 100.0f * 16.0f);
    renderer.fontSize = Math.max(fontSize, 1);
    renderer.fontScale = 1.0f;
    renderer.lineSpacing = config.lineSpacing;
    Margins padding = config.margins;
    int paddingTop = padding.top;
    if (paddingTop < 0) {
      throw new IllegalArgumentException("Invalid Value marginTop=" + paddingTop);
    }
    renderer.marginTop = paddingTop;
    int paddingBottom = padding.bottom;
    if (paddingBottom < 0) {
      throw new IllegalArgumentException("Invalid Value marginBottom=" + paddingBottom);
    }
    renderer.marginBottom = paddingBottom;
    int paddingLeft = padding.left;
    if (paddingLeft < 0) {
      throw new IllegalArgumentException("Invalid Value marginLeft=" + paddingLeft);
    }
    renderer.marginLeft = paddingLeft;
    int paddingRight = padding.right;
    if (paddingRight < 0) {
      throw new IllegalArgumentException("Invalid Value marginRight=" + paddingRight);
    }
    renderer.marginRight = paddingRight;
    // fitMode 1 turns spread off, fitMode 2 fits prepaginated pages to the side edge, and any
    // other value turns spread on in landscape.
    int fitMode = config.fitMode - 1;
    if (fitMode != 0) {
      if (fitMode != 1) {
        renderer.spreadEnabled = getWidth() > getHeight();
        this.pagedSurfaceView.setFitPrepaginatedToSideEdge(false);
      } else {
        renderer.spreadEnabled = false;
        this.pagedSurfaceView.setFitPrepaginatedToSideEdge(true);
      }
    } else {
      renderer.spreadEnabled = false;
      this.pagedSurfaceView.setFitPrepaginatedToSideEdge(false);
    }
    renderer.pageGap = config.spacing;
    renderer.highlightColor = -16711936;
    renderer.highlightTextColor = -16777216;
    renderer.searchColor = -256;
    renderer.searchTextColor = -16777216;
    int backgroundColor = config.backgroundColor;
    // the view background must be fully opaque
    if (backgroundColor >>> 24 < 255) {
      throw new IllegalArgumentException();
    }
    renderer.viewBackgroundColor = backgroundColor;
    PageStyleBuilder styleBuilder = new PageStyleBuilder();
    // Vertical writing is on only when contentMode is 2.
    styleBuilder.verticalWriting = this.contentMode == 2;
    styleBuilder.css = config.userStyleSheet;
    renderer.userStyleSheet = styleBuilder.buildCss();
    renderer.baseStyleSheet = styleBuilder.flagPrefix()
        + "body { margin: 0; }html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }* { border-width: initial; outline-width: initial; }"
        + styleBuilder.css;
    // Config column mode 2 gives 2, 3 gives 3, and any other value gives 1.
    int columnMode = config.columnMode - 1;
    if (columnMode != 1) {
      if (columnMode != 2) {
        renderer.columnMode = 1;
      } else {
        renderer.columnMode = 3;
      }
    } else {
      renderer.columnMode = 2;
    }
    if (renderer.justifyText = config.vertical) {
      renderer.justifyEnabled = true;
    } else {
      renderer.justifyEnabled = false;
    }
    renderer.resourceDir = config.title;
    float offsetLimit = -1;
    float marginTop = config.margins.top;
    // With the limit fixed at -1, the header offset is half the top margin, for example 24 gives
    // 12.
    renderer.headerOffset = offsetLimit < 0.0f ? marginTop * 0.5f : Math.min(offsetLimit, 0.9f * marginTop);
    this.pagedSurfaceView.setVerticalScroll(config.endX == 2);
    this.pagedSurfaceView.setScreenOrientation(getWidth() > getHeight() ? Orientation.LANDSCAPE
        : Orientation.PORTRAIT);
    // startY 1 shows the gutter, 3 hides it, and any other value shows it only when both pages are
    // reflowable.
    int gutterMode = config.startY - 1;
    if (gutterMode != 0) {
      if (gutterMode != 2) {
        this.pagedSurfaceView.setGutterMode(SpreadVisibility.SHOW_IF_BOTH_REFLOWABLE);
      } else {
        this.pagedSurfaceView.setGutterMode(SpreadVisibility.NONE);
      }
    } else {
      this.pagedSurfaceView.setGutterMode(SpreadVisibility.SHOW);
    }
    this.pagedSurfaceView.sendInitialSettings();
  }

  /**
   * Sends the shared flags object to the surface; without a surface it does nothing. Audio and
   * video each get a true flag unless their policy is PAUSE_ON_FILE_CHANGE. The other four flags
   * are always true.
   */
  public final void applyMediaPlaybackPolicy() {
    PagedSurfaceView surface = this.pagedSurfaceView;
    if (surface == null) {
      return;
    }
    PauseMode onFileChange = PauseMode.PAUSE_ON_FILE_CHANGE;
    boolean pauseAudio = this.audioPlayingType != onFileChange;
    ViewFlags flags = this.viewFlags;
    flags.changed = pauseAudio;
    flags.drawn = true;
    flags.locked = true;
    flags.rendered = this.videoPlayingType != onFileChange;
    flags.visible = true;
    flags.enabled = true;
    surface.setMediaPlaybackPolicy(flags);
  }
}
