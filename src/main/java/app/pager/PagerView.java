/*
 * Hosts a page viewer on a GLSurfaceView that draws only when asked, in paged or continuously
 * scrolling modes. Touch events first drive link highlighting and release-time snapping, then
 * reach a scale detector and, unless a pinch is in progress outside scroll mode, a gesture
 * detector. Motion comes from an OverScroller whose positions computeScroll feeds into the current
 * SheetLayout each frame; when it stops, a deferred runnable and the overlay notifier run once.
 * setContent swaps the SheetLayout through replaceBook, which stops motion and releases the old
 * pager, and initPager, which starts tile workers and lays the pager out once the view size is
 * known. Texture deletion and newly posted images are routed to the render thread through
 * runOnRenderThread.
 */
package app.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import app.bridge.PluginHandler;
import app.dispatch.DispatchTask;
import app.gallery.AppHelper;
import app.gallery.ImageDecodeWorker;
import app.reader.page.TaskRunnable;
import tiles.RenderWorker;
import tiles.Size;
import tiles.TileWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Orchestrates all UI interactions and page management.
 * Handles View drawing, user gestures (touch/scroll/scale), and manages the page source (Book).
 * Delegates actual rendering to {@link PagerRenderer}.
 */
public final class PagerView extends GLSurfaceView {

    /**
     * Starting value of backgroundColor; setBackgroundColor replaces it and redraws.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = Color.rgb(235, 235, 245);

    public final PagerRenderer renderer;
    /**
     * These helpers each receive this view at construction and read its pager and settings back
     * through it, so they must be created after nothing but the view itself.
     */
    public final LinkListUpdater drawingAreaChangedNotifier = new LinkListUpdater(this);
    public final OverlayUpdater pageManipulationCompleteNotifier = new OverlayUpdater(this);
    public final HighlightHelper linkHandler;
    public final PageAnimator animator;
    public final ScrollBoundsClamper swipeHandler = new ScrollBoundsClamper(this);
    /**
     * Null before setContent, after releasePager and after replaceBook with a null book; each
     * operation that needs it checks for null or readiness first.
     */
    public SheetLayout pager;
    /**
     * Set only by runAfterScroll and consumed by computeScroll when the scroller finishes; a
     * second deferral replaces the first without running it.
     */
    public Runnable pendingRunnable;

    public final OverScroller scroller;
    /**
     * Stays true from the first scroller step until computeScroll sees the scroller finished, so
     * the completion work there runs once per scroll rather than on every idle frame.
     */
    public boolean scrolling;

    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector gestureDetector;
    public final int maxFlingVelocity;
    /**
     * Chooses how computeScroll applies scroller positions: true for paged-mode flings, whose
     * absolute positions clamp the central tile's offset; false for continuous flings and
     * startScroll moves, which are applied as scroll distances.
     */
    public boolean useFlingBounds;

    public final PluginHandler bitmapCache = new PluginHandler(this);

    public ViewListener tapListener;

    public boolean spreadEnabled;

    public boolean verticalScroll;

    public boolean gutterEnabled;

    public FitMode scaleType;

    public RenderMode pageDrawingStyle;

    public final Handler mainHandler;

    /**
     * Emptied both when the content is replaced and by cancelTasks.
     */
    public final LinkedBlockingQueue pendingActions;

    public ScrollMode pageTransitionAnimation;

    public boolean lockScrollDirection;
    public PageViewHost pinchGestureListener;
    public int pageGap;
    public float maxScale;

    public boolean keepScale;
    public PagerListener accessScrollListener;
    /**
     * Backed by a ConcurrentHashMap, so members can be added and removed from several threads
     * without outside locking.
     */
    public final Set activeTasks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    public Size viewSize;
    public BitmapAtlas loadIndicator;
    public SizedBitmap[] errorImages;
    public int backgroundColor;
    public int layoutBackgroundColor;
    public HitTester drawListener;
    public VisiblePagesListener pageChangedListener;
    public PagerCallback pageManipulationListener;
    public PagerCallback drawingAreaListener;
    public PageLimitSource viewerStageChangeListener;
    public SlideController[] blankPageData;
    /**
     * initPager copies these into the pager's paddingStart and paddingEnd; the setters change only
     * these fields, so new values reach a pager the next time it is initialised.
     */
    public int prevSheetCacheExtent;
    public int nextSheetCacheExtent;
    public SwipeMode pageChangingGesture;
    /**
     * Milliseconds; used for release snapping, adjacent-page moves and continuous-mode
     * next/previous scrolls, and replaced by 0 for paged moves in ScrollMode.NONE.
     */
    public int slideAnimationDuration;
    public final WorkerPool loadExecutor = new WorkerPool();

    /**
     * Initializes gesture detectors, physics scrollers, and the rendering pipeline.
     */
    public PagerView(Context context) {
        // Defaults below describe a single-page, horizontal, slide-transition viewer; each can be
        // changed later through its setter.
        super(context);

        mainHandler = new Handler(Looper.getMainLooper());
        pendingActions = new LinkedBlockingQueue<>();
        backgroundColor = DEFAULT_BACKGROUND_COLOR;
        layoutBackgroundColor = 0;
        spreadEnabled = false;
        verticalScroll = false;
        gutterEnabled = false;
        scaleType = FitMode.FIT_CENTER;
        pageDrawingStyle = RenderMode.ALL_AT_ONCE;
        pageTransitionAnimation = ScrollMode.SLIDE;
        pageChangingGesture = SwipeMode.FLICK_AND_SWIPE;
        lockScrollDirection = false;
        pageGap = 50;
        maxScale = 5.f;
        keepScale = false;
        slideAnimationDuration = 250;
        prevSheetCacheExtent = 1000;
        nextSheetCacheExtent = 5000;

        // The same renderer object is kept in a field so other methods can compare the calling
        // thread with renderer.thread and read renderer.hasSurface.
        PagerRenderer renderThread = new PagerRenderer(this);
        renderer = renderThread;

        scroller = new OverScroller(context, new DecelerateInterpolator(2.f));
        animator = new PageAnimator(this);
        gestureDetector = new GestureDetector(context, new PageGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new PinchZoomListener(this));
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

        linkHandler = new HighlightHelper(this, context);

        // GLSurfaceView requires the client version before setRenderer, and the render mode only
        // after it, so these three calls must stay in this order.
        setEGLContextClientVersion(2);
        setRenderer(renderThread);
        // With RENDERMODE_WHEN_DIRTY a frame is drawn only after requestRender, which is why every
        // visible change in this class ends with requestRender or redrawIfIdle.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Controls user touch interactions (scroll, pinch, tap).
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                // A new touch stops any fling or page scroll in flight so the finger continues
                // from the current position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
            }
            case MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Snap to the start sheet or to its neighbour depending on how far it was swiped
                ScrollBoundsClamper clamper = swipeHandler;
                PagerView view = (PagerView) clamper.view;
                SheetLayout manager = view.pager;
                // Only non-scroll transitions snap; in ScrollMode.SCROLL a release leaves the
                // position where the drag or fling puts it.
                if (isViewReady(manager) && !view.isScrollTransition()) {
                    float offset = manager.getCurrentScrollPosition();
                    if (offset != 0.f) {
                        boolean reversed = manager.isRightToLeft;
                        boolean vertical = view.verticalScroll;
                        int size = vertical ? view.viewSize.height : view.viewSize.width;
                        int index = manager.getCurrentSheetIndex();
                        // Fraction of the view length the sheet has moved, ignoring half the gap;
                        // e.g. width 1000, pageGap 50 and offset -400 give (400 - 25) / 1000 =
                        // 0.375.
                        float ratio = (Math.abs(offset) - view.pageGap / 2.f) / size;
                        int startIndex = clamper.scrollOffset;
                        if (index != startIndex) {
                            // When the current sheet already differs from the one the swipe
                            // started on, the ratio is flipped to 1 - ratio, so 0.375 becomes
                            // 0.625.
                            ratio = 1.f - ratio;
                        }
                        // Past the threshold on the start sheet the move goes one sheet on:
                        // downward offsets in vertical mode, and in horizontal mode a negative
                        // offset left to right or a positive one right to left, step forward;
                        // anything else steps back.
                        if (index == startIndex && ratio > clamper.factor) {
                            if (vertical && offset < 0.f || !vertical && (offset > 0.f && reversed || offset < 0.f && !reversed)) {
                                index++;
                            } else {
                                index--;
                            }
                        } else if (index != startIndex && ratio <= clamper.factor) {
                            // A sheet that was reached but not far enough past the threshold falls
                            // back to the start sheet.
                            index = startIndex;
                        }
                        // Runs even when index is unchanged, which animates the sheet back to its
                        // resting place.
                        view.scrollToPage(index, view.slideAnimationDuration);
                    }
                }
            }
        }

        // Track the link rectangle under the finger for highlighting
        HighlightHelper highlighter = linkHandler;
        PagerView linkView = highlighter.view;
        float x = event.getX();
        float y = event.getY();
        int linkAction = event.getAction();
        if (linkAction == MotionEvent.ACTION_DOWN) {
            SheetLayout manager = linkView.pager;
            if (manager != null) {
                // Hit testing happens only on DOWN; the first tile whose createPageInfo returns a
                // status supplies the scale and drawing area used to map the link.
                ShapeCollection link = manager.findLinkAt(x, y);
                if (link != null) {
                    PageStatus status = null;
                    for (PageLayout tile : manager.tiles) {
                        status = manager.createPageInfo(tile, tile.indexAt(x, y));
                        if (status != null) {
                            break;
                        }
                    }
                    if (status != null) {
                        float scale = status.getScaleRatio();
                        RectF area = status.drawingArea;
                        RectF bounds = link.getBounds();
                        // Maps link bounds from page units into view coordinates; e.g. bounds (10,
                        // 20) sized 30 by 40, scale 2 and area origin (100, 50) give the rect
                        // (120, 90, 180, 170).
                        float left = bounds.left * scale + area.left;
                        float top = bounds.top * scale + area.top;
                        float right = bounds.width() * scale + left;
                        float bottom = bounds.height() * scale + top;
                        highlighter.selectedLink = new HighlightTarget(status, new RectF(left, top, right, bottom));
                        linkView.redrawIfIdle();
                    }
                }
            }
        } else if (linkAction == MotionEvent.ACTION_MOVE) {
            HighlightTarget pressed = highlighter.selectedLink;
            // Sliding out of the highlighted rect drops the highlight at once instead of waiting
            // for the finger to lift.
            if (pressed != null && !pressed.rect.contains(x, y)) {
                highlighter.selectedLink = null;
                linkView.redrawIfIdle();
            }
        } else if (linkAction == MotionEvent.ACTION_UP || linkAction == MotionEvent.ACTION_CANCEL) {
            highlighter.selectedLink = null;
            linkView.redrawIfIdle();
        }

        // The scale detector sees every event; the gesture detector is skipped during a pinch
        // outside scroll mode, so a pinch there does not also scroll or fling.
        scaleDetector.onTouchEvent(event);
        if (isScrollTransition() || !scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }

        OverlayUpdater notifier = pageManipulationCompleteNotifier;
        int notifierAction = event.getAction();
        if (notifierAction != MotionEvent.ACTION_DOWN) {
            if (notifierAction == MotionEvent.ACTION_UP || notifierAction == MotionEvent.ACTION_CANCEL) {
                // Lifting the finger clears the pending flag; if nothing is moving the notifier
                // runs now, otherwise computeScroll runs it when the scroller finishes.
                notifier.pending = false;
                if (!notifier.view.isAnimating()) {
                    notifier.zoomInIfNeeded();
                    notifier.updateOverlay();
                }
            }
            // Every event is consumed, so touches never pass to views behind this one.
            return true;
        }
        // A finger down marks a manipulation as in progress, which makes computeScroll skip the
        // notifier until the finger lifts.
        notifier.pending = true;
        return true;
    }

    @Override
    public final boolean performClick() {
        // Returns true without calling the View implementation, so no click listener or click
        // sound is triggered from here.
        return true;
    }

    /**
     * Redraws the view immediately if no animations (scroll/zoom) are currently running.
     */
    public final void redrawIfIdle() {
        // While the scroller runs, computeScroll already requests a frame each step, so an extra
        // request is not needed.
        if (isAnimating()) return;
        requestRender();
    }

    @Override
    public void requestRender() {
        super.requestRender();
        // The GL thread never gets a surface here, so the stand-in draws the frame asked for.
        if (renderer.hasSurface && Thread.currentThread() != renderer.thread) {
            GlThreadStandIn.drawFrame(this);
        }
    }

    /**
     * Checks if the scroller or animator is currently running.
     */
    public final boolean isAnimating() {
        // Either source of motion counts; callers use this to refuse new moves and to postpone
        // redraws and overlay updates.
        return !scroller.isFinished() || animator.isRunning();
    }

    /**
     * Checks if the view is ready for scrolling operations.
     */
    public static boolean isViewReady(SheetLayout manager) {
        // Static so it can take a pager read once into a local and test it without rereading the
        // field.
        return manager != null && manager.isViewReady();
    }

    /**
     * Checks if smooth scrolling is active instead of discrete page jumping.
     */
    public final boolean isScrollTransition() {
        return pageTransitionAnimation == ScrollMode.SCROLL;
    }

    /**
     * Checks if pages are laid out as a two-page spread.
     */
    public final boolean isSpreadActive() {
        // Spread needs the setting on and a fit mode other than FIT_WIDTH; in scroll mode it also
        // needs horizontal scrolling on a wider-than-tall view, e.g. 1920 by 1080 yes, 1080 by
        // 1920 no.
        return spreadEnabled && scaleType != FitMode.FIT_WIDTH && (!isScrollTransition() || !verticalScroll && getWidth() > getHeight());
    }

    /**
     * Sets a background color and triggers a refresh.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        redrawIfIdle();
    }

    /**
     * Sets the background color of the page layout area.
     */
    public void setPageLayoutAreaBackgroundColor(int color) {
        layoutBackgroundColor = color;
        redrawIfIdle();
    }

    public int getPageLayoutAreaBackgroundColor() {
        return layoutBackgroundColor;
    }

    /**
     * Sets a listener for custom draw events.
     */
    public void setOnDrawListener(HitTester listener) {
        drawListener = listener;
    }

    /**
     * Sets a listener to detect when the visible page changes.
     */
    public void setOnPageChangedListener(VisiblePagesListener listener) {
        pageChangedListener = listener;
    }

    /**
     * Sets a listener for completed page laying manipulation.
     */
    public void setPageManipulationCompleteListener(PagerCallback listener) {
        pageManipulationListener = listener;
        // Clears the remembered pages and zoom so comparisons for the new listener start from
        // nothing.
        pageManipulationCompleteNotifier.lastPages = null;
        pageManipulationCompleteNotifier.lastZoom = 0.f;
    }

    /**
     * Sets a listener for drawing area changes.
     */
    public void setOnDrawingAreaChangedListener(PagerCallback listener) {
        drawingAreaListener = listener;
        // Clears the remembered links so the next updateLinks starts from nothing for the new
        // listener.
        drawingAreaChangedNotifier.lastLinks = null;
    }

    public void setViewerStageChangeListener(PageLimitSource listener) {
        viewerStageChangeListener = listener;
    }

    public void setTapEventListener(ViewListener listener) {
        tapListener = listener;
    }

    public void setErrorImage(int pageIndex) {
        applyErrorImage(pageIndex);
    }

    /**
     * Attaches a {@link PageItemSource} (document) to the view and prepares it for loading.
     */
    public void setContent(PageItemSource book) {
        // With a null book replaceBook leaves no pager, so only the render request happens;
        // otherwise the new pager starts at sheet 0.
        SheetLayout manager = replaceBook(book);
        if (manager != null) {
            initPager(manager, 0);
        }
        requestRender();
    }

    /**
     * Stops all running animations, releases the current pager and creates a new one for the given book.
     */
    public final SheetLayout replaceBook(PageItemSource book) {
        // Motion is stopped before the pager is released so no scroller step or animation keeps
        // working against the old pager.
        OverScroller scroller = this.scroller;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        PageAnimation animation = animator.current;
        if (animation != null) animation.cancel();
        releasePager();
        // Queued render-thread tasks belong to the old content and are dropped with it.
        pendingActions.clear();
        HighlightHelper highlighter = linkHandler;
        highlighter.selectedLink = null;
        highlighter.view.redrawIfIdle();
        drawingAreaChangedNotifier.lastLinks = null;
        OverlayUpdater notifier = pageManipulationCompleteNotifier;
        notifier.lastPages = null;
        notifier.lastZoom = 0.f;
        ((HashMap) bitmapCache.primary).clear();
        if (book != null) {
            // The new pager gets runOnRenderThread as its way to run work on the GL thread.
            pager = new SheetLayout(this, book, this::runOnRenderThread);
        }
        // Null when book is null, because releasePager cleared the field.
        return pager;
    }

    public void setLoadIndicator(Bitmap[] images) {
        // Queues deletion of the old atlas texture first; a null old atlas arrives as a single
        // null element and is skipped.
        submitTasks(loadIndicator);
        if (images == null) {
            loadIndicator = null;
            redrawIfIdle();
        } else {
            loadIndicator = new BitmapAtlas(images);
            // The new atlas is handed to the render thread through a DispatchTask.
            postTasks(loadIndicator);
        }
    }

    /**
     * Configures loading resources and initializes internal thread pools and tile workers for the given {@link SheetLayout}.
     */
    public final void initPager(SheetLayout manager, int index) {
        // Clamps the start index into the sheet list; e.g. 12 with 10 sheets becomes 9, and with
        // no sheets the result is -1.
        if (index < 0) {
            index = 0;
        } else if (index >= manager.sheetItems.size()) {
            index = manager.sheetItems.size() - 1;
        }
        manager.currentPageIndex = index;

        manager.paddingStart = prevSheetCacheExtent;
        manager.paddingEnd = nextSheetCacheExtent;

        // hasPendingLayout doubles as the flag that workers are running, so a second initPager
        // does not start a second set.
        if (!manager.hasPendingLayout) {
            AppHelper tileGrid = manager.tileGrid;

            ConcurrentHashMap cache = (ConcurrentHashMap) tileGrid.sixth;
            AbstractPdfSource callback = (AbstractPdfSource) tileGrid.first;
            TileWorker[] workers = (TileWorker[]) tileGrid.fifth;
            // Any workers left in the slots are marked stopped and interrupted before new ones
            // replace them.
            for (TileWorker worker : workers) {
                if (worker != null) {
                    worker.stopped = true;
                    worker.interrupt();
                }
            }
            ((ConcurrentHashMap) tileGrid.sixth).clear();

            // Seven workers are started: slots 0 and 1 render from the second queue, slots 2 and 3
            // decode from the third queue with 8, slots 4 to 6 from the fourth with 10; the fifth
            // array needs at least seven slots.
            for (int i = 0; i < 2; i++) {
                TileWorker worker = new RenderWorker(callback, (LinkedBlockingQueue) tileGrid.second);
                worker.start();
                workers[i] = worker;
            }
            for (int i = 2; i < 4; i++) {
                TileWorker worker = new ImageDecodeWorker(callback, (PriorityBlockingQueue) tileGrid.third, cache, 8);
                worker.start();
                workers[i] = worker;
            }
            for (int i = 4; i < 7; i++) {
                TileWorker worker = new ImageDecodeWorker(callback, (PriorityBlockingQueue) tileGrid.fourth, cache, 10);
                worker.start();
                workers[i] = worker;
            }
        }
        // Marks the workers as running so releasePager knows to stop them and onSizeChanged knows
        // to lay the pager out.
        manager.hasPendingLayout = true;

        Size vs = viewSize;
        // Without a size yet, layout waits for onSizeChanged, which does the same two calls.
        if (vs != null) {
            manager.setViewSize(vs.width, vs.height);
            manager.finishScroll(true);
        }
    }

    /**
     * Stops the workers of the current pager and releases it.
     */
    public final void releasePager() {
        SheetLayout manager = pager;
        if (manager != null) {
            // Workers are stopped and the cache cleared only when initPager started them.
            if (manager.hasPendingLayout) {
                AppHelper tileGrid = manager.tileGrid;
                for (TileWorker worker : (TileWorker[]) tileGrid.fifth) {
                    if (worker != null) {
                        worker.stopped = true;
                        worker.interrupt();
                    }
                }
                ((ConcurrentHashMap) tileGrid.sixth).clear();
            }
            manager.hasPendingLayout = false;

            manager.cancelRendering();

            PageSizeTable tileManager = manager.tileManager;
            // The CacheTask is posted before the fields below are cleared.
            tileManager.handler.post(new CacheTask(tileManager, 1));
            tileManager.items = null;
            tileManager.tiles = null;
            tileManager.fitComplete = false;
            tileManager.fitLists.clear();
            tileManager.preciseLists.clear();
            tileManager.listener = null;
            tileManager.observer = null;
        }
        // From here on every operation sees no pager and returns early.
        pager = null;
    }

    public void setVerticalScroll(boolean vertical) {
        // Unchanged values return without a relayout; a change relays out the pager with
        // finishScroll(true).
        if (verticalScroll == vertical) return;
        verticalScroll = vertical;

        SheetLayout manager = pager;
        if (manager != null) manager.finishScroll(true);
    }

    public void setSpreadMode(boolean enabled) {
        updateScaleType(enabled, scaleType);
    }

    public void setScaleType(FitMode scaleType) {
        updateScaleType(spreadEnabled, scaleType);
    }

    public FitMode getScaleType() {
        // The stored fit mode applies only outside scroll mode; in scroll mode it is derived:
        // FIT_WIDTH when vertical, FIT_HEIGHT on a wider-than-tall view, otherwise FIT_CENTER.
        if (!isScrollTransition()) {
            return scaleType;
        }
        if (verticalScroll) {
            return FitMode.FIT_WIDTH;
        }
        if (getWidth() > getHeight()) {
            return FitMode.FIT_HEIGHT;
        }
        return FitMode.FIT_CENTER;
    }

    public final void updateScaleType(boolean spread, FitMode scaleType) {
        if (scaleType == null) throw new IllegalArgumentException("scaleType is null");

        // Skips the relayout when neither the spread flag nor the fit mode changes.
        if (spreadEnabled == spread && this.scaleType == scaleType) {
            return;
        }

        spreadEnabled = spread;
        this.scaleType = scaleType;

        SheetLayout manager = pager;
        if (manager != null) manager.finishScroll(true);
    }

    public void setGutterEnabled(boolean gutter) {
        gutterEnabled = gutter;

        redrawIfIdle();
    }

    public void setPageDrawingStyle(RenderMode style) {
        pageDrawingStyle = style;

        redrawIfIdle();
    }

    public RenderMode getPageDrawingStyle() {
        return pageDrawingStyle;
    }

    public void setKeepScale(boolean keepScale) {
        if (keepScale == this.keepScale) return;
        this.keepScale = keepScale;

        SheetLayout manager = pager;
        if (manager != null) manager.finishScroll(true);
    }

    public void setMaxScale(float scale) {
        // Must be at least 1 because animateZoom clamps targets into the range from 1 to maxScale.
        if (scale < 1.f) throw new IllegalArgumentException("scale=" + scale);
        maxScale = scale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Scrolls the view by a given horizontal and vertical offset. The scroll position is updated directly without an animation.
     *
     * @param distanceX The horizontal distance to scroll.
     * @param distanceY The vertical distance to scroll.
     */
    public final void scrollBy(float distanceX, float distanceY) {
        SheetLayout manager = pager;
        if (!isViewReady(manager)) return;

        // Distances go straight to the pager, and tiles are switched off the same way
        // computeScroll does on each scroll-distance step.
        manager.scrollToPosition(distanceX, distanceY);
        manager.setTilesEnabled(false);

        requestRender();
    }

    /**
     * Animates a zoom operation to a specified center point and scale factor. This method applies a custom animation if a scroll transition is active, or a default snap animation otherwise.
     *
     * @param focusX        The horizontal coordinate of the zoom center.
     * @param focusY        The vertical coordinate of the zoom center.
     * @param scaleFactor   The target scale factor, clamped between 1 and the maximum scale.
     * @param allowOverZoom A boolean indicating whether zooming is allowed on a blank sheet.
     */
    public final void animateZoom(float focusX, float focusY, float scaleFactor, boolean allowOverZoom) {
        SheetLayout manager = pager;
        // A blank sheet refuses zoom unless allowOverZoom is set.
        if (!allowOverZoom && manager != null && manager.isBlankSheet(getCurrentPageIndex())) {
            return;
        }

        float scale;
        // E.g. with maxScale 5, a factor of 7 becomes 5 and 0.5 becomes 1.
        if (scaleFactor < 1.f) {
            scale = 1.f;
        } else if (scaleFactor > maxScale) {
            scale = maxScale;
        } else {
            scale = scaleFactor;
        }

        PageAnimator animator = this.animator;
        // A zoom is ignored while another animation runs, rather than replacing it.
        if (animator.isRunning()) return;
        manager = animator.host.getPager();
        if (manager == null) return;

        if (!manager.canStartFling()) return;
        // Scroll mode uses ZoomAnimation; other modes build a SnapAnimation while holding
        // SheetLayout.LOCK.
        if (animator.host.isScrollTransition()) {
            animator.current = new ZoomAnimation(animator, manager, focusX, focusY, scale);
        } else {
            synchronized (SheetLayout.LOCK) {
                animator.current = new SnapAnimation(animator, manager, focusX, focusY, scale);
            }
        }
        animator.current.run();
    }

    /**
     * Checks whether a movement runs mainly along the current scroll direction by comparing the absolute values of both components.
     *
     * @param velocityX The horizontal component.
     * @param velocityY The vertical component.
     * @return {@code true} if the movement runs mainly along the scroll direction, {@code false} otherwise.
     */
    public final boolean isFlingVertical(float velocityX, float velocityY) {
        // Despite the name, the result says whether the movement lies mainly along the scroll
        // axis; e.g. horizontal with 300 and 100 gives true, and equal components give false.
        velocityX = Math.abs(velocityX);
        velocityY = Math.abs(velocityY);
        if (verticalScroll) {
            return velocityX < velocityY;
        } else {
            return velocityX > velocityY;
        }
    }

    /**
     * Initiates a fling gesture to start a scroll animation. The fling bounds depend on whether a scroll transition is active.
     *
     * @param velocityX The horizontal velocity of the fling.
     * @param velocityY The vertical velocity of the fling.
     */
    public final void fling(float velocityX, float velocityY) {
        SheetLayout manager = pager;
        if (!isViewReady(manager)) return;

        OverScroller scroller = this.scroller;
        boolean scrollTransition = isScrollTransition();
        // Continuous mode flings the pager's scroll position within its horizontal scroll range
        // and vertical range from getMinScrollY up to 0.
        if (scrollTransition) {
            useFlingBounds = false;
            scroller.fling((int) manager.scrollX, (int) manager.scrollY, (int) velocityX, (int) velocityY,
                    (int) manager.getMinScrollX(), (int) manager.getMaxScrollX(),
                    (int) manager.getMinScrollY(), 0);
        } else {
            // Paged mode flings the central tile's offset instead: from the current center offset,
            // x within the tile minimum up to 0 and y within the lower bound up to 0.
            useFlingBounds = true;
            float x = manager.getCenterOffsetX();
            PageLayout[] tiles = manager.tiles;
            PageLayout centralTile = tiles[4];
            int minX = (int) (manager.getTileMinOffset(centralTile));
            int minY = (int) (manager.getCenterOffsetY());
            // Lower y bound; e.g. view height 1000, scale 2 and max height 1800 give 1000 -
            // max(2000, 1800) = -1000.
            int minHeight = (int) (manager.viewSize.height - Math.max(centralTile.getScale(false) * manager.viewSize.height, centralTile.getMaxHeight(false)));
            scroller.fling((int) x, minY, (int) velocityX, (int) velocityY,
                    minX, 0, minHeight, 0);
        }

        // Starts the computeScroll loop that applies each scroller step.
        postInvalidateOnAnimation();
    }

    /**
     * Moves to the next or previous page, with boundary checks and a closure for actions after the page manipulation is complete.
     *
     * @param next     {@code true} to move to the next page, {@code false} for the previous page.
     * @param runnable An optional {@link TaskRunnable} to be executed after the page change is complete.
     * @return {@code true} if the page change was initiated, {@code false} otherwise.
     */
    public final boolean moveToAdjacentPage(boolean next, TaskRunnable runnable) {
        SheetLayout manager = pager;
        // When nothing can move, the runnable still runs at once, so callers always get it back
        // exactly once.
        if (!isViewReady(manager) || isAnimating()) {
            runAfterScroll(false, runnable);
            return false;
        }
        int fromIndex = manager.getCurrentSheetIndex();
        PageLayout[] tiles = manager.tiles;
        boolean ok = false;

        int toIndex = fromIndex + (next ? 1 : -1);
        if (isScrollTransition()) {
            int toX, toY;
            // At either end, by index or by scroll position, the matching end notification is made
            // and the runnable runs at once.
            if (toIndex >= manager.getSheetCount() || (next && isAtEnd())) {
                runAfterScroll(false, runnable);
                notifyEndReached(false);
                return false;
            } else if (toIndex < 0 || (!next && isAtStart())) {
                runAfterScroll(false, runnable);
                notifyStartReached(false);
                return false;
            } else if (toIndex >= 0 && toIndex < manager.getSheetCount()) {
                int fromX = (int) manager.scrollX;
                int fromY = (int) manager.scrollY;
                if (verticalScroll) {
                    toX = fromX;
                } else {
                    toX = (int) manager.getSheetPositionY(toIndex, next);
                }
                if (verticalScroll) {
                    toY = (int) manager.getSheetPositionX(toIndex, next);
                } else {
                    toY = (int) manager.scrollY;
                }
                // The continuous move uses a timed startScroll from the current position, with
                // scroll-distance application in computeScroll.
                int duration = slideAnimationDuration;
                useFlingBounds = false;
                scroller.startScroll(fromX, fromY, toX - fromX, toY - fromY, duration);
                postInvalidateOnAnimation();
                ok = true;
            }
        } else {
            if (toIndex >= manager.getSheetCount()) {
                runAfterScroll(false, runnable);
                notifyEndReached(false);
                return false;
            } else if (toIndex < 0) {
                runAfterScroll(false, runnable);
                notifyStartReached(false);
                return false;
            } else {
                // ScrollMode.NONE jumps with a zero duration, which the scroller finishes on its
                // next step.
                int duration =
                        (pageTransitionAnimation == ScrollMode.NONE) ? 0 : slideAnimationDuration;
                ok = scrollToPage(toIndex, duration);
                if (ok) {
                    // The new central tile is positioned for reading direction: vertical next uses
                    // the lower bound and previous uses 0; horizontal uses the tile minimum when
                    // moving forward left to right or backward right to left, otherwise 0.
                    if (verticalScroll) {
                        float centerX = manager.getCenterOffsetX();
                        float centerY =
                                next ? (manager.viewSize.height - Math.max(tiles[4].getScale(false) * manager.viewSize.height, tiles[4].getMaxHeight(false))) : 0;
                        manager.clampCenterOffset(centerX, centerY, true);
                    } else {
                        manager.clampCenterOffset(
                                ((next && !manager.isRightToLeft) || (!next && manager.isRightToLeft)) ?
                                        manager.getTileMinOffset(tiles[4]) : 0.f,
                                manager.getCenterOffsetY(), true);
                    }
                    // Tile loads for the newly central tile are triggered right after its offset
                    // is set.
                    tiles[4].notifyVisibleLoads(false);
                    requestRender();
                }
            }
        }
        // A started move defers the runnable until computeScroll sees the scroller finish;
        // otherwise it runs now.
        runAfterScroll(ok, runnable);
        return ok;
    }

    /**
     * 指定したページへ移動する。
     *
     * @param page 移動するページ。
     */
    public final void jumpToPage(int page) {
        SheetLayout manager = pager;
        if (manager == null) {
            return;
        }

        OverScroller scroller = this.scroller;
        // Jumps without animation, so any scroll or animation in flight is stopped first.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        PageAnimator animator = this.animator;
        PageAnimation loader = animator.current;
        if (loader != null) loader.cancel();
        // The sheet change and the tile refresh of paged modes happen together under
        // SheetLayout.LOCK.
        synchronized (SheetLayout.LOCK) {
            manager.scrollToSheet(page);
            if (!manager.view.isScrollTransition()) manager.refreshTiles(false);
        }
        manager.view.requestRender();
        // Links are recomputed at once because no computeScroll step follows this jump.
        drawingAreaChangedNotifier.updateLinks();
    }

    /**
     * Scrolls the view to a specified page index with a given duration.
     *
     * @param index    The target page index.
     * @param duration The duration of the scroll animation in milliseconds.
     * @return {@code true} if the page scrolling animation was started, {@code false} otherwise.
     */
    public final boolean scrollToPage(int index, int duration) {
        SheetLayout manager = pager;
        if (!isViewReady(manager)) {
            return false;
        }

        int fromX = (int) manager.scrollX;
        int fromY = (int) manager.scrollY;
        // Targets come from the pager's sheet position and offset for the index.
        int toX = (int) manager.getSheetPosition(index);
        int toY = (int) manager.getSheetOffset(index);
        // Page scrolls are applied as scroll distances in computeScroll, so the fling bounds flag
        // is cleared.
        useFlingBounds = false;
        scroller.startScroll(fromX, fromY, toX - fromX, toY - fromY, duration);
        postInvalidateOnAnimation();
        return true;
    }

    /**
     * Overrides the standard {@link android.view.View#computeScroll()} method to handle custom scrolling and fling animations. It updates the scroll position and tile visibility on each frame.
     */
    @Override
    public final void computeScroll() {
        SheetLayout manager = pager;
        if (!isViewReady(manager)) return;

        OverScroller scroller = this.scroller;
        // Each step while the scroller runs applies the new position, draws, schedules the next
        // step and updates links.
        if (scroller.computeScrollOffset()) {
            scrolling = true;

            if (useFlingBounds) {
                // Paged flings hand the absolute scroller position to the central tile's offset
                // and trigger its loads.
                manager.clampCenterOffset(scroller.getCurrX(), scroller.getCurrY(), true);
                manager.tiles[4].notifyVisibleLoads(false);
            } else {
                // Passes the difference between the pager position and the scroller position, the
                // same kind of distance scrollBy passes; e.g. scrollX 100 and currX 80 give 20.
                manager.scrollToPosition(manager.scrollX - scroller.getCurrX(), manager.scrollY - scroller.getCurrY());
                manager.setTilesEnabled(false);
            }

            requestRender();

            postInvalidateOnAnimation();

            drawingAreaChangedNotifier.updateLinks();
        } else {
            // Completion work runs once per scroll because scrolling is reset first.
            if (scrolling) {
                scrolling = false;
                // The deferred runnable is cleared before it runs, so a runnable that starts
                // another scroll can defer a new one.
                Runnable runnable = pendingRunnable;
                pendingRunnable = null;
                if (runnable != null) {
                    runnable.run();
                }
                OverlayUpdater helper = pageManipulationCompleteNotifier;
                // Skipped while a finger is down or an animation runs; the touch-up path runs it
                // then.
                if (!helper.pending && !helper.view.isAnimating()) {
                    helper.zoomInIfNeeded();
                    helper.updateOverlay();
                }
            }
        }
    }

    /**
     * Schedules a runnable to be executed after a scroll operation is complete. If no scroll is active, the runnable is executed immediately.
     *
     * @param active   A boolean indicating whether a scroll operation is currently active.
     * @param runnable The {@link Runnable} to execute.
     */
    public final void runAfterScroll(boolean active, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Only one runnable is held; a later active call overwrites an earlier one.
        if (active) {
            pendingRunnable = runnable;
        } else {
            runnable.run();
        }
    }

    /**
     * Called when the first sheet has been reached.
     */
    public final void notifyStartReached(boolean reached) {
        VisiblePagesListener listener = pageChangedListener;
        if (listener == null) {
            return;
        }
        getReadingDirection();
    }

    /**
     * Called when the last sheet has been reached.
     */
    public final void notifyEndReached(boolean reached) {
        VisiblePagesListener listener = pageChangedListener;
        if (listener == null) {
            return;
        }
        getReadingDirection();
    }

    public ReadingDirection getReadingDirection() {
        // Vertical scrolling reads top to bottom even when the source is reversed.
        if (verticalScroll) {
            return ReadingDirection.TOP_TO_BOTTOM;
        }
        SheetLayout manager = pager;
        if (manager != null && manager.source.isReversed()) {
            return ReadingDirection.RIGHT_TO_LEFT;
        }
        return ReadingDirection.LEFT_TO_RIGHT;
    }

    public final boolean isAtStart() {
        SheetLayout manager = pager;
        if (!isViewReady(manager)) {
            return false;
        }
        if (verticalScroll) {
            // Vertical start is at scrollY 0 or more; horizontally, left-to-right starts at the
            // maximum scrollX and ends at the minimum, right-to-left the other way round.
            return manager.scrollY >= 0.f;
        }
        if (manager.isRightToLeft) {
            return manager.scrollX <= manager.getMinScrollX();
        }
        return manager.scrollX >= manager.getMaxScrollX();
    }

    public final boolean isAtEnd() {
        SheetLayout manager = pager;
        if (!isViewReady(manager)) {
            return false;
        }
        if (verticalScroll) {
            // Vertical end is reached at the minimum scrollY.
            return manager.scrollY <= manager.getMinScrollY();
        }
        if (manager.isRightToLeft) {
            return manager.scrollX >= manager.getMaxScrollX();
        }
        return manager.scrollX <= manager.getMinScrollX();
    }

    /**
     * Notifies the page changed listener about the currently visible page(s).
     */
    public final void notifyPageChanged() {
        SheetLayout m = pager;
        VisiblePagesListener l = pageChangedListener;
        if (m == null || l == null) return;

        ArrayList<Integer> currentPageIndexes = m.getVisiblePageIndices();
        int currIdx = getCurrentPageIndex();
        // E.g. with 10 items and visible indexes [8, 9], firstPageReached is false and
        // lastPageReached is true.
        boolean firstPageReached =
                currentPageIndexes.contains(0);
        boolean lastPageReached =
                currentPageIndexes.contains(m.sheetItems.size() - 1);
        l.onPagesChanged(currIdx, currentPageIndexes, firstPageReached, lastPageReached, false);

        // A scale entry stored for the current item's name is removed and applied, so it takes
        // effect only once.
        SizeSpec item = m.getSheetItem(getCurrentPageIndex());
        String key = (item != null) ? item.source.getName() : null;

        if (key != null) {
            PluginHandler bitmapCache = this.bitmapCache;
            ScaleKey dst = (ScaleKey) ((HashMap) bitmapCache.primary).remove(key);
            if (dst != null) bitmapCache.applyFitMode(dst);
        }
    }

    public SwipeMode getPageChangingGesture() {
        return pageChangingGesture;
    }

    public void setPageChangingGesture(SwipeMode gesture) {
        pageChangingGesture = gesture;
    }

    public float getPageTransitionThreshold() {
        return swipeHandler.factor;
    }

    public void setPageTransitionThreshold(float threshold) {
        swipeHandler.factor = threshold;
    }

    public void setSlideAnimationDuration(int duration) {
        if (duration < 0) throw new IllegalArgumentException("duration=" + duration);
        slideAnimationDuration = duration;
    }

    public int getSlideAnimationDuration() {
        return slideAnimationDuration;
    }

    public void setContinuousScrollPrevSheetCacheExtent(int extent) {
        if (extent < 0) throw new IllegalArgumentException("extent=" + extent);
        prevSheetCacheExtent = extent;
    }

    public int getContinuousScrollPrevSheetCacheExtent() {
        return prevSheetCacheExtent;
    }

    public void setContinuousScrollNextSheetCacheExtent(int extent) {
        if (extent < 0) throw new IllegalArgumentException("extent=" + extent);
        nextSheetCacheExtent = extent;
    }

    public int getContinuousScrollNextSheetCacheExtent() {
        return nextSheetCacheExtent;
    }

    /**
     * Sets a page number range that be drawn blank page.
     *
     * @param data The array of {@link SlideController}.
     */
    public void setBlankPageData(SlideController[] data) {
        blankPageData = data;
    }

    public SlideController[] getBlankPageData() {
        return blankPageData;
    }

    public void setPinchGestureListener(PageViewHost listener) {
        pinchGestureListener = listener;
    }

    public PageItemSource getBook() {
        SheetLayout manager = pager;
        return (manager != null) ? manager.source : null;
    }

    public SheetLayout getPager() {
        return pager;
    }

    public int getCurrentPageIndex() {
        SheetLayout manager = pager;
        return (manager == null) ? 0 : manager.currentPageIndex;
    }

    public LinkListUpdater getOnDrawingAreaChangedNotifier() {
        return drawingAreaChangedNotifier;
    }

    public int getPageCount() {
        SheetLayout manager = pager;
        if (manager == null) {
            return 0;
        }
        return manager.sheetItems.size();
    }

    /**
     * ブランクページの分は数に含めない。
     */
    public int getPageCountWithoutBlankPage() {
        SheetLayout manager = pager;
        if (manager == null) {
            return 0;
        }
        // Subtracts the pager's own blank page data, not the view's field; e.g. 12 items with 2
        // entries give 10.
        return manager.sheetItems.size() - ((manager.blankPageData != null) ? manager.blankPageData.length : 0);
    }

    /**
     * 表示しているページのインデックスを取得する。
     */
    public List<Integer> getCurrentPageIndexes() {
        SheetLayout manager = pager;
        if (manager == null) {
            // Returns null rather than an empty list when there is no pager.
            return null;
        }
        return manager.getVisiblePageIndices();
    }

    public List<Integer> getConnectedPageIndexes() {
        SheetLayout manager = pager;
        if (manager == null) {
            return null;
        }
        List<Integer> srcIndexes = new ArrayList<>(3);
        int dstIndex;

        // Up to two item ids per tile are collected in tile order; negative ids are skipped and
        // duplicates are not removed.
        for (PageLayout tile : manager.tiles) {
            dstIndex = tile.getItemId(0);
            if (dstIndex >= 0) {
                srcIndexes.add(dstIndex);
            }
            dstIndex = tile.getItemId(1);
            if (dstIndex >= 0) {
                srcIndexes.add(dstIndex);
            }
        }
        return srcIndexes;
    }

    public List<PageStatus> getCurrentPageStatuses() {
        SheetLayout manager = pager;
        if (manager == null) {
            return null;
        }
        return manager.getVisiblePageInfos();
    }

    public boolean getLockScrollDirection() {
        return lockScrollDirection;
    }

    public void setLockScrollDirection(boolean lockScrollDirection) {
        this.lockScrollDirection = lockScrollDirection;
    }

    public ScrollMode getPageTransitionAnimation() {
        return pageTransitionAnimation;
    }

    public void setPageTransitionAnimation(ScrollMode animation) {
        if (animation == null) throw new IllegalArgumentException("animation is null");
        if (animation == pageTransitionAnimation) return;
        pageTransitionAnimation = animation;

        SheetLayout manager = pager;
        if (manager != null) manager.finishScroll(true);
    }

    public float getZoomScale() {
        SheetLayout manager = this.pager;
        return (!isViewReady(manager)) ? 1.f : manager.getScale();
    }

    /**
     * Attaches a listener for access scroll events.
     *
     * @param listener The listener to attach.
     */
    public void setOnAccessScrollListener(PagerListener listener) {
        accessScrollListener = listener;
    }

    public int getLinkRectColor() {
        return linkHandler.highlightColor;
    }

    public void setLinkRectColor(int color) {
        linkHandler.highlightColor = color;
    }

    public static boolean pageStatusesEqual(ArrayList a, ArrayList b) {
        // Order matters: lists match only with equal size and, position by position, the same page
        // index and an equal drawing area.
        if (a.size() != b.size()) return false;
        for (int i = 0, size = a.size(); i < size; i++) {
            PageStatus l1 = (PageStatus) a.get(i);
            PageStatus l2 = (PageStatus) b.get(i);
            if (!(l1.pageIndex == l2.pageIndex && l1.drawingArea.equals(l2.drawingArea))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-lays out the current sheet while a layout is being prepared, otherwise passes the key to every slot of the visible tiles.
     *
     * @param query The key handed to the slots.
     */
    public final void applyQuery(String query) {
        SheetLayout manager = pager;
        if (manager == null) return;

        if (manager.isPreparingLayout()) {
            manager.scrollToSheet(manager.currentPageIndex);
        } else {
            for (PageLayout tile : manager.tiles) {
                for (SlotController item : tile.items) {
                    item.loadKey(query);
                }
            }
        }

        // Redraws in both branches unless motion is running.
        redrawIfIdle();
    }

    /**
     * Shows the first error image on the given page.
     */
    public final void applyErrorImage(int pageIndex) {
        SheetLayout pager = this.pager;
        if (pager == null) return;
        if (pageIndex < 0) return;

        SizedBitmap[] errorImages = this.errorImages;
        // No pager or a negative index is ignored silently, but a missing or empty error image set
        // throws.
        if (errorImages == null) {
            throw new IllegalArgumentException("ErrorImages=null");
        }
        if (errorImages.length <= 0) {
            throw new IllegalArgumentException("ErrorImages.length=" + errorImages.length + ", imageIndex=0");
        }
        // Only the first error image is ever used here.
        pager.setPageSource(pageIndex, errorImages[0]);
        redrawIfIdle();
    }


    public int getPageGap() {
        return pageGap;
    }

    public void setPageGap(int pageGap) {
        // A negative gap is rejected; a changed gap relays out the pager, and the gap also enters
        // the snap ratio in onTouchEvent.
        if (pageGap < 0) throw new IllegalArgumentException("page gap = " + pageGap);
        if (pageGap == this.pageGap) return;
        this.pageGap = pageGap;

        SheetLayout manager = pager;
        if (manager != null) manager.finishScroll(true);
    }

    public void setErrorImages(Bitmap[] images) {
        // Queues deletion of the old images' textures first; a null array skips that.
        submitTasks(errorImages);
        if (images == null) {
            errorImages = null;
            redrawIfIdle();
        } else {
            // An empty array is rejected, while null clears the images so applyErrorImage throws
            // afterwards.
            if (images.length == 0) {
                throw new IllegalArgumentException("length of bitmaps is 0");
            }
            SizedBitmap[] snapshots = new SizedBitmap[images.length];
            for (int i = 0; i < images.length; i++) {
                snapshots[i] = new SizedBitmap(images[i]);
            }
            errorImages = snapshots;
            postTasks(snapshots);
        }
        List<Integer> currentPageIndexes = getCurrentPageIndexes();
        if (currentPageIndexes != null) {
            // Each visible page's source is set to null so it picks up the new set.
            for (Integer pageIndex : currentPageIndexes) {
                int index = pageIndex;
                SheetLayout manager = pager;
                if (manager != null && index >= 0) {
                    manager.setPageSource(index, null);
                    redrawIfIdle();
                }
            }
        }
    }

    /**
     * Deletes the textures of the given bindings on the render thread.
     */
    public final void submitTasks(ReceiverBinding... tasks) {
        if (tasks == null) return;

        runOnRenderThread(() -> {
            for (ReceiverBinding task : tasks) {
                // Each binding's host holds the texture id in its first element; 0 means no
                // texture.
                int[] textureIds = (task != null) ? (int[]) task.host : null;
                if (textureIds != null && textureIds[0] != 0) {
                    GLES20.glDeleteTextures(1, textureIds, 0);
                    // Zeroing the id keeps a repeated submission from deleting the same texture
                    // twice.
                    textureIds[0] = 0;
                }
            }
        });
    }

    public final void postTasks(ReceiverBinding... tasks) {
        if (tasks == null) return;

        // New bindings reach the render thread through a DispatchTask rather than being handled
        // here.
        runOnRenderThread(new DispatchTask(this, 25, tasks));
    }

    public WorkerPool getLoadExecutor() {
        return loadExecutor;
    }

    public OverlayUpdater getPageManipulationCompleteNotifier() {
        return pageManipulationCompleteNotifier;
    }

    public BitmapAtlas getLoadIndicator() {
        return loadIndicator;
    }

    /**
     * Enqueues a runnable on the rendering thread.
     * If called from the render thread, executes immediately (re-entrant).
     */
    public final void runOnRenderThread(Runnable runnable) {
        // On the render thread the work runs inline, so nested calls do not wait in the queue
        // behind themselves.
        if (Thread.currentThread() == renderer.thread) {
            runnable.run();
            return;
        }
        // Other threads go through queueEvent, which GLSurfaceView runs on its render thread.
        queueEvent(new DispatchTask(this, 26, runnable));
    }

    /**
     * Drops the render-thread tasks that still wait for a surface.
     */
    public final void cancelTasks() {
        pendingActions.clear();
    }

    /**
     * The view size the pager lays its sheets out in; a pager started before the first layout is
     * laid out here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so viewSize never holds a 0 dimension, which the snap ratio in
        // onTouchEvent divides by.
        if (w <= 0 || h <= 0) return;
        viewSize = new Size(w, h);
        // A surface is created here only when the renderer has none yet.
        if (!renderer.hasSurface) {
            GlThreadStandIn.createSurface(this);
        }
        SheetLayout manager = pager;
        // Only a pager that initPager has already set up is laid out, matching the wait in
        // initPager for a known size.
        if (manager != null && manager.hasPendingLayout) {
            manager.setViewSize(w, h);
            manager.finishScroll(true);
        }
    }
}
