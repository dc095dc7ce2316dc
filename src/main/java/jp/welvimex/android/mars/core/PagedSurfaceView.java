/*
 * Drives a native page renderer from an Android surface view. Navigation, settings, selection,
 * scripting and touch input all become byte-coded commands appended to the core's command buffer
 * and then flushed. Reading state such as page indexes, page counts and match counts is read back
 * from fields on the core. Every command write follows one pattern: record the buffer position,
 * write the opcode and payload, and on BufferOverflowException grow the buffer from that position
 * and write the whole command again. Requests that arrive before viewerReady is set are queued in
 * deferredActions. Page changes run through the navigator's scroller, the curl animator or the
 * flip animator, and computeScroll advances them each frame.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.talbeza.bookreader.BookPageView;

import app.ipc.SelectionHandle;
import app.pager.ScrollBoundsClamper;
import app.reader.page.BookViewAdapter;
import app.reader.page.EndOfBookListener;
import app.reader.page.ViewPosition;
import app.reader.page.TapDispatcher;
import app.reader.page.ViewerRef;
import color.ArgbColor;
import constraintsolver.CommandType;

import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PagedSurfaceView extends SurfaceView {

	public static final int DEFAULT_INDEX;

	static {
		DEFAULT_INDEX = 0;
	}

	/**
	 * Listener fields are plain public fields set through the setOn... and set... methods further
	 * down; none is required, and each reader below checks for null first.
	 */
	public ClientCallback                requestMovingBlockListener;
	public PageRenderListener              analysisListener;
	public OverlayListener                  drawListener;
	public PageViewTrackingListener           pageChangedListener;
	// Gesture detector set by the platform layer.
	public GestureDetector               gestureDetector;
	/**
	 * Holds at most one callback stored by runOrDefer(true, ...); runPendingAction takes it and
	 * clears it, so it runs once.
	 */
	public Runnable                      pendingRunnable;
	public HighlightListener          accessScrollListener;
	public RectChangeListener pageManipulationCompleteListener;
	public TaskCallback          pinchGestureListener;
	public JavaScriptMessageListener     javaScriptMessageListener;
	public boolean                       pageChangePending;
	/**
	 * Latest sample recorded by startTouchGesture; a new sample replaces it only after the old
	 * one's consumed flag has been set.
	 */
	public TouchSample                    touchState;
	/**
	 * Set to null by stopAnimations, computeScroll, every touch event, and by applyZoomAt when the
	 * zoom target had to be clamped.
	 */
	public PageOffset                 focusedRegion;

	public final Handler 				mainHandler = new Handler(Looper.getMainLooper());
	public final ViewerFlushTask 		updateCallback = new ViewerFlushTask(this);
	public final RenderRequester 		renderer = new RenderRequester(this);
	// Sequence number for touch requests sent to the renderer
	public final AtomicInteger 		requestCounter = new AtomicInteger();
	/**
	 * Its factor is the page-turn threshold that onTouchEvent tests the release drag ratio
	 * against; setPageTransitionThreshold writes the same value into the curl animator.
	 */
	public final ScrollBoundsClamper   pageTurnDetector = new ScrollBoundsClamper(this);
	/**
	 * Holds whether the selection is shown, the touch mode that onTouchEvent switches on, the
	 * handle rects used by setSelectionRect, and the last selected text.
	 */
	public final SelectionHandleController selectionState;
	public final SelectionSet			gestureState;
	public final ViewItemRegistry          requestQueue;
	public final DisplayAreaTracker  edgeScrollController;
	public final ZoomController        zoomController;
	// Requests deferred until the viewer is ready
	public final ArrayList             deferredActions;

	public boolean 					layoutPending;
	public boolean 					scrollEnabled;
	public ScrollMode			pageChangingGesture;
	/**
	 * Set on every frame in which computeScroll moves the scroller, and cleared on the first frame
	 * after the scroller finishes; that frame is when runPendingAction runs.
	 */
	public boolean						scrollAnimating;
	/**
	 * Duration, in the milliseconds of AnimationUtils time, of the scroll that
	 * startScrollAnimation starts for scroll-type page turns.
	 */
	public int 						slideAnimationDuration;
	/**
	 * Duration handed to the curl animator by moveByPage; the curl that onTouchEvent starts after
	 * a fling uses a fixed 250 instead.
	 */
	public int 						curlAnimationDuration;
	/**
	 * setMaxScale refuses values below 1.0, so a zoom limit below the unscaled size cannot be set.
	 */
	public float 						maxScale;
	public boolean 					spreadEnabled;
	/**
	 * Stays false until set outside these methods; while it is false, search, copy, select, range,
	 * executeJavaScript and setMarkers queue tasks instead of sending. flushPendingData and
	 * initialize put it back to false.
	 */
	public boolean 					viewerReady;
	public ViewerMarker  defaultVideoPosterProvider;
	// The markers last given to setMarkers (removeMarker sends them again less one).
	public ArrayList<NamedResource>	markers = new ArrayList<>();

	/**
	 * Owns the command buffer and the state fields read by the getters; most calls on it first run
	 * checkNotDestroyed.
	 */
	public final ViewerCore            core;
	public final PageLayout            layoutManager;
	/**
	 * Pixels per second, from the platform's scaled maximum fling velocity for this context.
	 */
	public final int                   maxFlingVelocity;
	public final GestureDetector       scrollGestureDetector;
	public final ScaleGestureDetector  scaleDetector;
	public final ContentViewStyle      contentViewStyle;
	public final PageNavigator         pageNavigator;
	public final PageCurlAnimator        curlController;
	public final FlipAnimator       slideController;

	/**
	 * Must run on the main thread, because ViewerCore.assertMainThread is checked before the
	 * display callback is replaced.
	 */
	public PagedSurfaceView(Context context) {
		super(context, null, 0);
		SelectionHandleController selection = new SelectionHandleController();
		selection.shown = false;
		// Mode 1 is the idle value that clearHighlights and the touch release path also set.
		selection.mode = 1;
		this.selectionState = selection;
		this.gestureState = new SelectionSet();
		this.requestQueue = new ViewItemRegistry(this);
		this.edgeScrollController = new DisplayAreaTracker(this);
		this.zoomController = new ZoomController(this);
		// Four separate ViewerStateController instances are made: this one becomes the core's
		// display callback, and the navigator, the curl animator and the flip animator each get
		// their own.
		ViewerStateController moving = new ViewerStateController(this);
		deferredActions = new ArrayList<>();

		layoutPending = false;
		scrollEnabled = true;
		pageChangingGesture = ScrollMode.FLICK_AND_SWIPE;
		scrollAnimating = false;
		slideAnimationDuration = 250;
		curlAnimationDuration = 250;
		maxScale = 4.0f;
		spreadEnabled = false;
		viewerReady = false;
		defaultVideoPosterProvider = null;

		Context applicationContext = context.getApplicationContext();
		core = new ViewerCore(applicationContext);
		layoutManager = new PageLayout(core);
		maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

		// Replace the core's surface listener, attaching the new one if a surface already exists
		ViewerCore.assertMainThread();
		// The old callback is released only when a display target already exists; the new one is
		// then initialized on that same target and a flush is sent, so the existing surface is
		// bound to exactly one callback.
		boolean attached = core.displayTarget != null;
		ViewerStateController previous = core.displayCallback;
		if (previous != null && attached) {
			previous.release();
		}
		core.displayCallback = moving;
		if (attached) {
			moving.initialize(core.displayTarget);
			core.sendFlush();
		}

		// Surface create, change and destroy events reach the view through this holder callback;
		// the view itself does not override the surface methods.
		getHolder().addCallback(new ViewerSurfaceCallback(this));
		scrollGestureDetector = new GestureDetector(applicationContext, new TouchGestureListener(this));
		scaleDetector = new ScaleGestureDetector(applicationContext, new ScaleListener(this));

		// Default style: opaque black text on opaque white, 24 left and right margins, 10 top and
		// bottom margins, font size 20, text scale 1, and AUTO for all four alignments.
		ContentViewStyle style = new ContentViewStyle();
		style.layoutMode = 1;
		style.lineSpacing = -1.0f;
		style.textScale = 1.0f;
		Alignment auto = Alignment.AUTO;
		style.primaryAlignment = auto;
		style.secondaryAlignment = auto;
		style.blockAlignment = auto;
		style.imageAlignment = auto;
		// Text and background colours are wrapped in ArgbColor and sent through value(); the link,
		// selection and highlight colours stay plain ints.
		style.textColor = new ArgbColor(Color.argb(255, 0, 0, 0));
		style.linkColor = Color.argb(255, 30, 144, 255);
		style.backgroundColor = new ArgbColor(Color.argb(255, 255, 255, 255));
		style.marginLeft = 24;
		style.marginRight = 24;
		style.marginTop = 10;
		style.marginBottom = 10;
		style.selectionColor = Color.argb(255, 255, 255, 255);
		style.highlightColor = Color.argb(255, 255, 255, 0);
		style.secondarySelectionColor = Color.argb(255, 255, 255, 255);
		style.secondaryHighlightColor = Color.argb(255, 255, 255, 0);
		// Must stay above zero, because sendInitialSettings throws IllegalArgumentException for a
		// size of zero or less.
		style.fontSize = 20;
		contentViewStyle = style;

		// The navigator receives this same style object, so fields changed on contentViewStyle
		// later are seen by both the navigator and sendInitialSettings.
		pageNavigator = new PageNavigator(applicationContext, core, contentViewStyle);
		pageNavigator.reader = new ViewerStateController(this);
		curlController = new PageCurlAnimator(applicationContext, core, new ViewerStateController(this));
		slideController = new FlipAnimator(applicationContext, core, new ViewerStateController(this));
		// searchListeners is also the list that addFrameListener and removeFrameListener edit, and
		// stateListeners the one addLayoutListener adds to.
		core.searchListeners.add(new PageStateUpdater(this));
		core.selectionListeners.add(new ViewerCoreRef(this));
		core.blockingTaskListeners.add(new ViewerCoreHolder(this));
		core.resizeListeners.add(new ViewerCoreHolder(this));
		core.destroyListeners.add(new ViewerHolder(this));
		core.stateListeners.add(new CommandResultListener(this));
		// Writes opcode 1 with sub-code 0 and the int 128; opcode 1 carries sub-codes 2 to 5 in
		// sendInitialSettings.
		core.checkNotDestroyed();
		// The position before the command is handed to growCommandBuffer on overflow, and the loop
		// then writes the whole command again rather than finishing a partial one.
		int failsafe = core.commandBuffer.position();
		// Each command is retried after growing the buffer when it does not fit
		while (true) {
			try {
				core.commandBuffer.put((byte)1);
				core.commandBuffer.put((byte)0);
				core.commandBuffer.putInt(128);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.setViewerClient(new VideoPosterProvider(this));

		// Pushes the default style at once and flushes, so the renderer has every setting before
		// any document is opened.
		sendInitialSettings();
	}

	public static void checkUiThread() {
		// A thread without a looper gets null from myLooper, which differs from the main looper,
		// so such callers also get the exception.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Must be invoked from the ui thread.");
		}
	}

	/**
	 * Maps the handle's color through CommandType.ordinal and writes opcode 25 with a sub-code,
	 * the target and a trailing range byte. Sub-codes match the moveTo methods' opcode 26:
	 * ordinals 1 to 3 send the string as sub-codes 1 to 3, ordinal 4 sends sub-code 5 with a name
	 * and float, and ordinal 5 sends sub-code 4 with two ints. No case flushes, so the command
	 * waits for the caller's next flushCommandBuffer.
	 */
	public static void dispatchMessage(PagedSurfaceView view, SelectionHandle event, boolean range) {
		ViewerCore core = view.core;
		int kind = event.color;
		String text = (String) event.target;
		switch (CommandType.ordinal(kind)) {
			// Sub-code 0 takes no input from the handle: a zero int and an empty string are
			// written, then the range byte, and the method returns from inside the loop.
			case 0: {
				core.checkNotDestroyed();
				int failsafe = core.commandBuffer.position();
				while (true) {
					try {
						core.commandBuffer.put((byte) 25);
						core.commandBuffer.put((byte) 0);
						core.commandBuffer.putInt(0);
						ViewerCore.putString(core.commandBuffer, "");
						core.commandBuffer.put(range ? (byte)1 : (byte)0);
						return;
					} catch (BufferOverflowException ignored) {
						core.growCommandBuffer(failsafe);
					}
				}
			}
			case 1: {
				// getClass throws NullPointerException for a null target before any byte is
				// written, so a missing string never leaves half a command in the buffer.
				text.getClass();
				core.checkNotDestroyed();
				int failsafe = core.commandBuffer.position();
				while (true) {
					try {
						core.commandBuffer.put((byte) 25);
						core.commandBuffer.put((byte) 1);
						ViewerCore.putString(core.commandBuffer, text);
						core.commandBuffer.put(range ? (byte)1 : (byte)0);
						break;
					} catch (BufferOverflowException ignored) {
						core.growCommandBuffer(failsafe);
					}
				}
			}
			break;
			case 2: {
				text.getClass();
				core.checkNotDestroyed();
				int failsafe = core.commandBuffer.position();
				while (true) {
					try {
						core.commandBuffer.put((byte) 25);
						core.commandBuffer.put((byte) 2);
						ViewerCore.putString(core.commandBuffer, text);
						core.commandBuffer.put(range ? (byte)1 : (byte)0);
						break;
					} catch (BufferOverflowException ignored) {
						core.growCommandBuffer(failsafe);
					}
				}
			}
			break;
			case 3: {
				text.getClass();
				core.checkNotDestroyed();
				int failsafe = core.commandBuffer.position();
				while (true) {
					try {
						core.commandBuffer.put((byte) 25);
						core.commandBuffer.put((byte) 3);
						ViewerCore.putString(core.commandBuffer, text);
						core.commandBuffer.put(range ? (byte)1 : (byte)0);
						break;
					} catch (BufferOverflowException ignored) {
						core.growCommandBuffer(failsafe);
					}
				}
			}
			break;
			case 4: {
				// The handle must carry a PositionMarker in lineDrawable here, or the cast throws
				// ClassCastException before the buffer is touched.
				PositionMarker position = (PositionMarker) event.lineDrawable;
				String item = position.name;
				float ratio = position.progress;
				core.checkNotDestroyed();
				int failsafe = core.commandBuffer.position();
				while (true) {
					try {
						core.commandBuffer.put((byte) 25);
						core.commandBuffer.put((byte) 5);
						ViewerCore.putString(core.commandBuffer, item);
						core.commandBuffer.putFloat(ratio);
						core.commandBuffer.put(range ? (byte)1 : (byte)0);
						break;
					} catch (BufferOverflowException ignored) {
						core.growCommandBuffer(failsafe);
					}
				}
			}
			break;
			case 5: {
				// Here the handle must carry a ViewPosition in startDrawable; its x is written as
				// the item and its y as the page.
				ViewPosition position = (ViewPosition) event.startDrawable;
				int item = position.x;
				int page = position.y;
				core.checkNotDestroyed();
				int failsafe = core.commandBuffer.position();
				while (true) {
					try {
						core.commandBuffer.put((byte) 25);
						core.commandBuffer.put((byte) 4);
						core.commandBuffer.putInt(item);
						core.commandBuffer.putInt(page);
						core.commandBuffer.put(range ? (byte)1 : (byte)0);
						break;
					} catch (BufferOverflowException ignored) {
						core.growCommandBuffer(failsafe);
					}
				}
			}
			break;
			case 6:
				throw null;
			// Any other ordinal is rejected with IllegalArgumentException and nothing is written.
			default:
				throw new IllegalArgumentException();
		}
	}

	public final void notifyMovingBlockRequested(boolean storeForLater) {
		checkUiThread();
		ClientCallback listener = requestMovingBlockListener;
		if (listener != null) {
			EndOfBookListener endOfBookListener = ((BookViewAdapter) listener).target.endOfBookListener;
		}
	}

	public final void runPendingAction() {
		// The field is cleared before the callback runs, so a callback that starts another page
		// turn can store its own follow-up without it being wiped.
		Runnable runnable = pendingRunnable;
		pendingRunnable = null;

		if (runnable != null) {
			runnable.run();
		}

		final DisplayAreaTracker edge = edgeScrollController;
		// pending is true between ACTION_DOWN and release in onTouchEvent, so displayed rects are
		// recomputed only when no finger is down and no scroll, curl or flip is running.
		if (!edge.pending && !edge.viewer.hasPendingAnimation()) {
			edge.updateDisplayedRects();
		}
	}

	public final void openDocument(FileProvider source, int index, SelectionHandle location, PageProgression progression, int flags) {
		// The listener is registered before openContainer so it is already in place for any frame
		// the open produces.
		addFrameListener(new LayoutCompleteAction(this, location));
		core.openContainer(source, index, progression.ordinal(), flags);
	}

	public final void removeFrameListener(FrameListener listener) {
		// Removes from the same list that addFrameListener and the constructor's PageStateUpdater
		// use.
		core.searchListeners.remove(listener);
	}

	public final void requestSearch(final String query, ResultCallback callback) {
		// Before the viewer is ready the query and callback are queued with mode 2; copy uses mode
		// 0 and select mode 1 through the same path.
		if (!viewerReady) {
			PageLoadTask action = new PageLoadTask(this, query, callback, 2);
			deferredActions.add(action);
			return;
		}
		ViewerCore core = this.core;
		// The callback is stored in the selection callback registry under a new id, and that id
		// travels with the command so the renderer's reply can be matched to it.
		int id = ViewItemRegistry.register(core.selectionCallback, callback);
		// The command is written through runOnMainThread on the core rather than directly, unlike
		// the buffer writes in the other methods.
		core.runOnMainThread(new SendCommandTask(core, id, query, 2));
	}

	public final void requestCopy(final String query, ResultCallback callback) {
		if (!viewerReady) {
			PageLoadTask action = new PageLoadTask(this, query, callback, 0);
			deferredActions.add(action);
			return;
		}
		ViewerCore core = this.core;
		int id = ViewItemRegistry.register(core.selectionCallback, callback);
		core.runOnMainThread(new SendCommandTask(core, id, query, 0));
	}

	public final void requestRange(final int first, final int last, ResultCallback callback) {
		if (!viewerReady) {
			// The range request keeps both indexes as given; no check of order or sign is made
			// here.
			PageUpdateTask action = new PageUpdateTask(this, first, last, callback);
			deferredActions.add(action);
			return;
		}
		ViewerCore core = this.core;
		int id = ViewItemRegistry.register(core.selectionCallback, callback);
		core.runOnMainThread(new SendPageCommandTask(core, id, first, last));
	}

	public final void requestSelect(final String query, ResultCallback callback) {
		if (!viewerReady) {
			PageLoadTask action = new PageLoadTask(this, query, callback, 1);
			deferredActions.add(action);
			return;
		}
		ViewerCore core = this.core;
		int id = ViewItemRegistry.register(core.selectionCallback, callback);
		core.runOnMainThread(new SendCommandTask(core, id, query, 1));
	}

	public final void evaluateScript(String script, boolean raw, boolean keepResult) {
		// Throws NullPointerException for a null script before animations are stopped or anything
		// is written.
		script.getClass();
		// Running scroll, curl and flip animations are ended first, so the script runs against a
		// settled page.
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				// Opcode 29 carries the raw flag, then the keep-result flag, then the script, each
				// flag as one byte of 1 or 0.
				core.commandBuffer.put((byte) 29);
				core.commandBuffer.put(raw ? (byte)1 : (byte)0);
				core.commandBuffer.put(keepResult ? (byte)1 : (byte)0);
				ViewerCore.putString(core.commandBuffer, script);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void setSelectionRect(float x1, float y1, float x2, float y2) {
		// Handle rects come from the current selection; with no selection both stay null and the
		// anchor falls to x2.
		SelectionBounds bounds = selectionState.selection;
		RectF startRect = null;
		RectF endRect;
		if (bounds != null) {
			endRect = bounds.endRect;
		}
		else {
			endRect = null;
		}
		if (bounds != null) {
			startRect = bounds.startRect;
		}

		// Keep the anchor on the dragged handle's x when the start point is one of the handles
		float anchorX;
		// The test uses exact float equality with a handle centre. For example, with the end
		// handle centred at (100, 200), a drag from (100, 200) to (150, 220) anchors at 100, while
		// one from (101, 200) anchors at 150.
		if (endRect != null && (x1 == endRect.centerX() && y1 == endRect.centerY() || x1 == startRect.centerX() && y1 == startRect.centerY())) {
			anchorX = x1;
		}
		else {
			anchorX = x2;
		}

		PageNavigator n = pageNavigator;
		// Both x values are clamped against the same anchor, and the y values are clamped alone.
		float a_p1 = n.clampHorizontalOffset(x1, anchorX);
		float a_p2 = n.clampVerticalOffset(y1);
		float a_p3 = n.clampHorizontalOffset(x2, anchorX);
		float a_p4 = n.clampVerticalOffset(y2);

		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				// Opcode 36 carries the four clamped coordinates in the order x1, y1, x2, y2, and
				// is flushed right away.
				core.commandBuffer.put((byte) 36);
				core.commandBuffer.putFloat(a_p1);
				core.commandBuffer.putFloat(a_p2);
				core.commandBuffer.putFloat(a_p3);
				core.commandBuffer.putFloat(a_p4);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	/**
	 * A long press selects the word under it (view coordinates).
	 */
	public final void handleLongPress(float x, float y) {
		// Both corners are the same point, so the clamped rect has zero size and the renderer
		// chooses what the point selects.
		setSelectionRect(x, y, x, y);
	}

	public final void moveToPage(int page, ViewerRef element) {
		// Animations stop first, so a running page turn cannot land after this jump.
		stopAnimations();

		// When the target is already focused, no command is sent: the centre page is laid out
		// again and the element is told TRUE directly.
		if (page == getFocusedPage()) {
			pageNavigator.layoutCenterPage();
			if (element != null) {
				element.target.accept(Boolean.TRUE);
			}
			return;
		}

		// Otherwise the core shows the page, and the element is handled by the core.
		core.showPage(page, element);
	}

	/**
	 * x and y are absolute target offsets; mode 0 selects the timed interpolation branch of
	 * computeScroll, and both axes share one start time and duration.
	 */
	public final void startScrollAnimation(int x, int y) {
		final int duration = slideAnimationDuration;
		PageNavigator n = pageNavigator;
		int startX = n.getHorizontalOffset();
		int startY = n.getVerticalOffset();
		SmoothScroller animator = n.scroller;
		final int deltaY = y - startY;
		animator.mode = 0;
		AxisAnimation axisX = animator.horizontal;
		axisX.finished = false;
		axisX.start = startX;
		axisX.current = startX;
		// Reduces to x; with a start of 0 and x of -1080, end is -1080.
		axisX.end = startX + (x - startX);
		axisX.startTime = AnimationUtils.currentAnimationTimeMillis();
		axisX.duration = duration;
		axisX.velocity = 0.0f;
		axisX.phase = 0;
		AxisAnimation axisY = animator.vertical;
		axisY.finished = false;
		axisY.start = startY;
		axisY.current = startY;
		axisY.end = startY + deltaY;
		axisY.startTime = AnimationUtils.currentAnimationTimeMillis();
		axisY.duration = duration;
		axisY.velocity = 0.0f;
		axisY.phase = 0;
		// Requests the next animation frame, so the framework calls computeScroll to move the
		// scroll along.
		postInvalidateOnAnimation();
	}

	public final void setScrollOffset(float x, float y) {
		final PageNavigator n = pageNavigator;
		// Clamping leaves the value unchanged only when it is already in range, so the offset is
		// sent only if both x and y are inside the navigator's limits; otherwise nothing is sent
		// at all.
		if (x == n.clampHorizontalOffset(x, x) && y == n.clampVerticalOffset(y)) {
			ViewerCore core = this.core;
			core.checkNotDestroyed();
			int failsafe = core.commandBuffer.position();
			while (true) {
				try {
					// Opcode 35 carries the two offsets and is flushed at once.
					core.commandBuffer.put((byte) 35);
					core.commandBuffer.putFloat(x);
					core.commandBuffer.putFloat(y);
					break;
				} catch (BufferOverflowException ignored) {
					core.growCommandBuffer(failsafe);
				}
			}
			core.flushCommandBuffer();
		}
	}

	public final void startTouchGesture(int action, MotionEvent event, TapDispatcher dispatcher) {
		float touchMajor = event.getToolMajor();
		// The touch size is the geometric mean of the tool's minor and major axes; for example, 9
		// and 16 give 12.
		float touchSize = (float)Math.sqrt(event.getToolMinor() * touchMajor);
		float x = event.getX();
		float y = event.getY();
		// The event is read before the thread check, but nothing is stored or sent until the check
		// passes.
		checkUiThread();
		TouchSample current = touchState;
		// Ignore a new gesture while the previous one is still in progress
		if (current != null && !current.consumed) {
			return;
		}
		// The new sample is stored for every action, but only actions 1 and 2 send a command.
		touchState = new TouchSample(action, x, y, touchSize, dispatcher);

		ViewerCore core = this.core;
		AtomicInteger counter = this.requestCounter;
		if (action == 1) {
			// Each sent gesture gets the next sequence number, starting at 1, so replies can be
			// tied to a request; opcode 14 for action 1 and 15 for action 2.
			int seq = counter.incrementAndGet();
			core.checkNotDestroyed();
			int failsafe = core.commandBuffer.position();
			while (true) {
				try {
					core.commandBuffer.put((byte) 14);
					core.commandBuffer.putInt(seq);
					core.commandBuffer.putFloat(x);
					core.commandBuffer.putFloat(y);
					core.commandBuffer.putFloat(touchSize);
					break;
				} catch (BufferOverflowException ignored) {
					core.growCommandBuffer(failsafe);
				}
			}
			core.flushCommandBuffer();
			return;
		}
		if (action == 2) {
			int seq = counter.incrementAndGet();
			core.checkNotDestroyed();
			int failsafe = core.commandBuffer.position();
			while (true) {
				try {
					core.commandBuffer.put((byte) 15);
					core.commandBuffer.putInt(seq);
					core.commandBuffer.putFloat(x);
					core.commandBuffer.putFloat(y);
					core.commandBuffer.putFloat(touchSize);
					break;
				} catch (BufferOverflowException ignored) {
					core.growCommandBuffer(failsafe);
				}
			}
			core.flushCommandBuffer();
		}
	}

	public final void executeJavaScript(String script) {
		// Once ready the script goes out at once as opcode 42; before that it is queued as a
		// ViewerTask of kind 1, while setMarkers uses kind 0.
		if (viewerReady) {
			ViewerCore core = this.core;
			core.checkNotDestroyed();
			int failsafe = core.commandBuffer.position();
			while (true) {
				try {
					core.commandBuffer.put((byte) 42);
					ViewerCore.putString(core.commandBuffer, script);
					break;
				} catch (BufferOverflowException ignored) {
					core.growCommandBuffer(failsafe);
				}
			}
			core.flushCommandBuffer();
			return;
		}

		ViewerTask action = new ViewerTask(this, 1, script);
		deferredActions.add(action);
	}

	/**
	 * rect is the focus state captured when the pinch began, and scale is the new zoom. The spread
	 * bounds are resized first, so the offsets read afterwards already reflect the new size.
	 */
	public final void applyZoomAt(PageOffset rect, float x, float y, float scale) {
		PageNavigator n = pageNavigator;
		final int page = n.getFitMode();
		final ViewerCore core = n.viewer;
		PageSize frame = n.computeScaledSize(core.getSpreadScale(1) * scale);

		final int left = n.getCurrentPageLeft();
		final int top = n.getCurrentPageTop();
		// The new right and bottom edges are the fit width and fit height times the scale, added
		// to the current left and top.
		core.setSpreadBounds(1, left, top, (int) (n.computeFitWidth(page, frame) * scale + left), (int) (n.computeFitHeight(page, frame) * scale + top));

		// Neighbouring pages are laid out again so they sit next to the resized centre page.
		n.layoutFirstPage();
		n.layoutThirdPage();
		// Keep the focus point of the pinch under the fingers
		final float scaleDelta = scale / rect.scale;
		// For example, an offset of -50, rect.offsetX of 100, scaleDelta of 2 and a focus x of 30
		// give a target of -50 - (200 + 30) = -280.
		float targetX = n.getHorizontalOffset() - (rect.offsetX * scaleDelta + x);
		float targetY = n.getVerticalOffset() - (rect.offsetY * scaleDelta + y);

		final int dx = n.getHorizontalOffset();
		float clampedX = dx;
		float deltaX = clampedX - targetX;
		// A positive difference keeps the current offset; a difference below the minimum offset is
		// limited to it; anything between uses the target.
		if (!(deltaX > 0.0f)) {
			int width = n.getMinHorizontalOffset();
			if (deltaX < width) {
				clampedX = dx - width;
			}
			else {
				clampedX = targetX;
			}
		}

		final int dy = n.getVerticalOffset();
		float clampedY = dy;
		float deltaY = clampedY - targetY;
		if (!(deltaY > 0.0f)) {
			int height = n.getMinVerticalOffset();
			if (deltaY < height) {
				clampedY = dy - height;
			}
			else {
				clampedY = targetY;
			}
		}

		// A target that had to be clamped cannot hold the focus point, so the stored focus region
		// is dropped.
		if (targetX != clampedX || targetY != clampedY) {
			focusedRegion = null;
		}

		n.scrollBy((int) clampedX, (int) clampedY);
		// syncState runs after the scroll, so the navigator's state matches the new offsets.
		n.syncState();
	}

	public final void stopAnimations() {
		// Both axes jump to their end values and are marked finished, but the navigator is not
		// scrolled to them here.
		focusedRegion = null;
		final PageNavigator n = pageNavigator;
		if (!n.scroller.isFinished()) {
			SmoothScroller animator = n.scroller;
			AxisAnimation axisX = animator.horizontal;
			axisX.current = axisX.end;
			axisX.finished = true;
			AxisAnimation axisY = animator.vertical;
			axisY.current = axisY.end;
			axisY.finished = true;
		}
		// Curl and flip animations are ended as well, so hasPendingAnimation reports false after
		// this call.
		curlController.resetState();
		slideController.finish();
	}

	public final void addFrameListener(FrameListener listener) {
		core.searchListeners.add(listener);
	}

	/**
	 * Called by the framework while drawing. Each frame moves the scroller, or drives curl and
	 * flip when the scroller is finished, and requests another frame for as long as something is
	 * still moving.
	 */
	@Override
	public final void computeScroll() {
		focusedRegion = null;
		PageNavigator n = pageNavigator;
		SmoothScroller animator = n.scroller;
		AxisAnimation axisX = animator.horizontal;
		// The values are read before this frame's step, so the navigator can be scrolled by the
		// change made in this frame.
		int startX = axisX.current;
		AxisAnimation axisY = animator.vertical;
		int startY = axisY.current;
		if (animator.isFinished()) {
			// The first finished frame after a scroll clears the flag and runs the stored
			// page-turn callback; on this frame no curl or flip step is taken.
			if (scrollAnimating) {
				scrollAnimating = false;
				runPendingAction();
				return;
			}
			// Short-circuiting means that a frame on which the curl still updates does not advance
			// the flip; invalidation continues while either reports more to do.
			if (!curlController.updateAnimation() && !slideController.advance()) {
				return;
			}
			postInvalidate();
			return;
		}
		int mode = animator.mode;
		if (mode != 0) {
			if (mode == 1) {
				// Mode 1 steps each axis through fling and then spring; when neither continues,
				// the axis snaps to its end and is marked finished.
				if (!axisX.finished && !axisX.updateFling() && !axisX.updateSpring()) {
					axisX.current = axisX.end;
					axisX.finished = true;
				}
				if (!axisY.finished && !axisY.updateFling() && !axisY.updateSpring()) {
					axisY.current = axisY.end;
					axisY.finished = true;
				}
			}
		}
		else {
			// Mode 0 is the timed path. With a duration of 250 and 100 elapsed, the fraction is
			// 0.4; if the interpolator returns 0.4, a scroll from 0 to -1000 reaches -400.
			long elapsed = AnimationUtils.currentAnimationTimeMillis() - axisX.startTime;
			int duration = axisX.duration;
			if (elapsed < duration) {
				float interpolation = animator.interpolator.getInterpolation((float) elapsed / duration);
				int fromX = axisX.start;
				axisX.current = Math.round((axisX.end - fromX) * interpolation) + fromX;
				int fromY = axisY.start;
				axisY.current = Math.round(interpolation * (axisY.end - fromY)) + fromY;
			}
			else {
				axisX.current = axisX.end;
				axisX.finished = true;
				axisY.current = axisY.end;
				axisY.finished = true;
			}
		}
		// The navigator is scrolled by the old value minus the new one; a step from 0 to -400
		// gives scrollBy(400, ...).
		n.scrollBy(startX - axisX.current, startY - axisY.current);
		n.syncState();
		// Marks that the scroller moved, so the first finished frame after it runs
		// runPendingAction.
		scrollAnimating = true;
		postInvalidateOnAnimation();
	}

	public final void addLayoutListener(EventListener2 listener) {
		// Adds to the same list as the constructor's CommandResultListener.
		core.stateListeners.add(listener);
	}

	public final boolean moveByPage(int action, Runnable callback) {
		final ViewerCore core = this.core;
		core.checkNotDestroyed();
		// Until the core sets flagBit0, no page turn starts; the callback runs at once and false
		// is returned. clearSelection uses the same guard.
		if (!core.flagBit0) {
			runOrDefer(false, callback);
			return false;
		}

		final PageNavigator n = pageNavigator;
		// Ordinal 0 starts a curl, 1 a flip, and any other value a scroll by one view plus the
		// page gap.
		int animation = n.getEffectiveTransition().ordinal();
		if (animation != 0) {
			if (animation != 1) {
				// The axis is the action's CommandType ordinal: 0 and 1 are the vertical previous
				// and next directions, and 2 and 3 the horizontal ones.
				int axis = CommandType.ordinal(action);
				ContentViewStyle style = contentViewStyle;
				int targetX;
				int targetY;
				if (axis == 0) {
					if (!n.canScrollPrevVertical()) {
						// At an edge the callback runs with false. In vertical mode, or on the
						// matching side of a horizontal book, the moving-block notification is
						// raised unless the core's flagBit7 (at the start) or flagBit6 (at the
						// end) is set.
						runOrDefer(false, callback);
						if (n.vertical) {
							core.checkNotDestroyed();
							if (!core.flagBit7) {
								notifyMovingBlockCleared(false);
							}
						}
						return false;
					}
					targetX = n.getHorizontalOffset();
					targetY = n.viewHeight + style.pageGap;
				}
				else if (axis == 1) {
					if (!n.canScrollNextVertical()) {
						runOrDefer(false, callback);
						if (n.vertical) {
							core.checkNotDestroyed();
							if (!core.flagBit6) {
								notifyMovingBlockRequested(false);
								return false;
							}
						}
						return false;
					}
					targetX = n.getHorizontalOffset();
					targetY = n.getMinVerticalOffset() - n.viewHeight - style.pageGap;
				}
				else if (axis == 2) {
					if (!n.canScrollPrevHorizontal()) {
						runOrDefer(false, callback);
						// In right-to-left books the horizontal edges swap roles: having no
						// previous horizontal page means the end is reached, not the start.
						if (!n.vertical && !core.isRightToLeft()) {
							core.checkNotDestroyed();
							if (!core.flagBit7) {
								notifyMovingBlockCleared(false);
								return false;
							}
						}
						if (!n.vertical && core.isRightToLeft()) {
							core.checkNotDestroyed();
							if (!core.flagBit6) {
								notifyMovingBlockRequested(false);
								return false;
							}
						}
						return false;
					}
					// For example, with a view width of 1080 and a page gap of 20, the scroll
					// target is 1100.
					targetX = n.viewWidth + style.pageGap;
					targetY = n.getVerticalOffset();
				}
				else if (axis == 3) {
					if (!n.canScrollNextHorizontal()) {
						runOrDefer(false, callback);
						if (!n.vertical && core.isRightToLeft()) {
							core.checkNotDestroyed();
							if (!core.flagBit7) {
								notifyMovingBlockCleared(false);
								return false;
							}
						}
						if (!n.vertical && !core.isRightToLeft()) {
							core.checkNotDestroyed();
							if (!core.flagBit6) {
								notifyMovingBlockRequested(false);
								return false;
							}
						}
						return false;
					}
					// The target is one view plus one gap beyond the minimum offset; a minimum of
					// -2200 with 1080 and 20 gives -3300.
					targetX = n.getMinHorizontalOffset() - n.viewWidth - style.pageGap;
					targetY = n.getVerticalOffset();
				}
				else {
					throw new IllegalArgumentException();
				}
				startScrollAnimation(targetX, targetY);
				// A scroll turn always stores the callback, and runPendingAction runs it on the
				// first finished frame of computeScroll.
				runOrDefer(true, callback);
				return true;
			}
			// Flip and curl store the callback only when the animation started; otherwise it runs
			// at once.
			boolean success = slideController.startFlip(action, 1);
			runOrDefer(success, callback);
			return success;
		}
		boolean success = curlController.startAnimation(action, curlAnimationDuration, 1, true);
		runOrDefer(success, callback);
		return success;
	}

	public final void sendInitialSettings() {
		// Every setting is written into the buffer first and sent in one flush at the end, so the
		// renderer applies them all together.
		stopAnimations();
		final ContentViewStyle style = contentViewStyle;
		// The spread option comes from the style's spreadEnabled, not from the view's own
		// spreadEnabled field.
		int option = style.spreadEnabled ? 1 : 0;
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 1);
				core.commandBuffer.put((byte) 2);
				core.commandBuffer.putInt(option);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 1);
				core.commandBuffer.put((byte) 3);
				core.commandBuffer.putInt(0);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		int layoutMode = style.layoutMode;
		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 1);
				core.commandBuffer.put((byte) 5);
				// The layout mode is sent as its CommandType ordinal, not as the raw style value.
				core.commandBuffer.putInt(CommandType.ordinal(layoutMode));
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		int fontSize = style.fontSize;
		core.checkNotDestroyed();
		// The size is checked after the earlier commands are written; throwing here leaves them in
		// the buffer without a flush.
		if (fontSize <= 0) {
			throw new IllegalArgumentException();
		}
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 1);
				core.commandBuffer.put((byte) 4);
				core.commandBuffer.putInt(fontSize);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		float lineSpacing = style.lineSpacing;
		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				// Opcode 44 carries float settings: sub-code 0 is line spacing and sub-code 1 is
				// text scale.
				core.commandBuffer.put((byte) 44);
				core.commandBuffer.put((byte) 0);
				core.commandBuffer.putFloat(lineSpacing);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		float textScale = style.textScale;
		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 44);
				core.commandBuffer.put((byte) 1);
				core.commandBuffer.putFloat(textScale);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		// Alignments go through sendCommandWithSpread and colours through sendCommandWithFlags,
		// each with its own opcode; these helpers write into the same buffer.
		core.sendCommandWithSpread((byte) 33, style.primaryAlignment);
		core.sendCommandWithSpread((byte) 54, style.secondaryAlignment);
		core.sendCommandWithSpread((byte) 34, style.blockAlignment);
		core.sendCommandWithFlags((byte) 53, style.backgroundColor.value());
		core.sendCommandWithSpread((byte) 63, style.imageAlignment);
		core.sendCommandWithFlags((byte) 47, style.textColor.value());
		core.sendCommandWithFlags((byte) 46, style.linkColor);

		int marginLeft = style.marginLeft;
		int marginRight = style.marginRight;
		int marginTop = style.marginTop;
		int marginBottom = style.marginBottom;
		core.checkNotDestroyed();
		// Any negative margin aborts the settings with IllegalArgumentException, leaving the
		// commands written so far unflushed.
		if (marginLeft < 0 || marginRight < 0 || marginTop < 0 || marginBottom < 0) {
			throw new IllegalArgumentException();
		}
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 45);
				core.commandBuffer.putInt(marginLeft);
				core.commandBuffer.putInt(marginRight);
				core.commandBuffer.putInt(marginTop);
				core.commandBuffer.putInt(marginBottom);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		core.sendCommandWithFlags((byte) 48, style.selectionColor);
		core.sendCommandWithFlags((byte) 49, style.highlightColor);
		core.sendCommandWithFlags((byte) 50, style.secondaryHighlightColor);
		core.sendCommandWithFlags((byte) 51, style.secondarySelectionColor);

		// Portrait sends page switch 0 and landscape sends 1; any other orientation, including
		// undefined, throws IllegalStateException before the font commands are written.
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT: {
				core.sendPageSwitch(0);
				break;
			}
			case Configuration.ORIENTATION_LANDSCAPE: {
				core.sendPageSwitch(1);
				break;
			}
			default:
				throw new IllegalStateException();
		}

		String fontFamily = style.fontFamily;
		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 56);
				ViewerCore.putString(core.commandBuffer, fontFamily);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		String fontStyle = style.fontStyle;
		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 57);
				ViewerCore.putString(core.commandBuffer, fontStyle);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		int applySecondary = style.applySecondaryFont ? 1 : 0;
		int applyPrimary = style.applyPrimaryFont ? 1 : 0;
		float fontScale = style.fontScale;
		Alignment alignment = style.primaryAlignment;
		// An alignment without a concrete value falls back to the default one
		int alignmentValue = (!alignment.concrete ? Alignment.FALLBACK : alignment).toValue();
		String fallbackFont = style.fallbackFontFamily;
		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				// Opcode 58 writes the same font scale, fallback font and alignment twice, once
				// after the primary apply flag and once after the secondary apply flag.
				core.commandBuffer.put((byte) 58);
				core.commandBuffer.put((byte) applyPrimary);
				core.commandBuffer.putFloat(fontScale);
				ViewerCore.putString(core.commandBuffer, fallbackFont);
				core.commandBuffer.putInt(alignmentValue);
				core.commandBuffer.put((byte) applySecondary);
				core.commandBuffer.putFloat(fontScale);
				ViewerCore.putString(core.commandBuffer, fallbackFont);
				core.commandBuffer.putInt(alignmentValue);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				// Opcodes 7 and 52 carry no payload and are the last commands before the single
				// flush.
				core.commandBuffer.put((byte) 7);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		core.checkNotDestroyed();
		failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 52);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}

		core.flushCommandBuffer();
	}

	public final void requestPageImage(int index, int width, int height, BitmapReceiver callback) {
		core.capturePage(index, width, height, callback);
	}

	public String getCfiFromPreviousSelection() {
		// Returns the last selected text held by the selection controller.
		return selectionState.text;
	}

	public ContentViewStyle getContentViewStyle() {
		return this.contentViewStyle;
	}

	public int getCurlAnimationDuration() {
		return curlAnimationDuration;
	}

	public List<Integer> getCurrentPageIndexes() {
		// Both getters turn any negative value into -1.
		int index1 = getReadingFirstPage();
		int index2 = getReadingSecondPage();
		// Returns null when neither page exists; otherwise a list of one or two non-negative
		// indexes in first-then-second order. For example, a first page of 4 with no second page
		// gives [4].
		if (index1 < 0 && index2 < 0) {
			return null;
		}

		ArrayList<Integer> list = new ArrayList<Integer>(2);
		if (index1 >= 0) {
			list.add(Integer.valueOf(index1));
		}
		if (index2 >= 0) {
			list.add(Integer.valueOf(index2));
		}
		return list;
	}

	public List<Integer> getCurrentPageIndexesInItem() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		// Uses the core's spreadIndex and pageFlags pair, the same fields that
		// getFocusedPageInItem chooses between.
		int index1 = core.spreadIndex;
		core.checkNotDestroyed();
		int index2 = core.pageFlags;
		if (index1 < 0 && index2 < 0) {
			return null;
		}
		ArrayList<Integer> list = new ArrayList<Integer>(2);
		if (index1 >= 0) {
			list.add(Integer.valueOf(index1));
		}
		if (index2 >= 0) {
			list.add(Integer.valueOf(index2));
		}
		return list;
	}

	public PageSpread getFirstPageSpread() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		return core.pageSpread;
	}

	public int getFocusedMatchPage() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		return core.searchMatchFocus;
	}

	public int getFocusedPage() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		// Any negative page number is reported as -1, which setKeepScale and the other re-layout
		// setters test for.
		int num = core.currentPage;
		if (num >= 0) {
			return num;
		}
		return -1;
	}

	public int getFocusedPageInItem() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		// A pageOffset of 0 selects spreadIndex; any other value selects pageFlags.
		if (core.pageOffset == 0) {
			core.checkNotDestroyed();
			return core.spreadIndex;
		}
		core.checkNotDestroyed();
		return core.pageFlags;
	}

	public int getItemCount() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		// Read from the core's viewWidth field; getPaginatedItemCount reads viewHeight in the same
		// way.
		return core.viewWidth;
	}

	public JavaScriptMessageListener getJavaScriptMessageListener() {
		return javaScriptMessageListener;
	}

	public float getMaxScale() {
		return this.maxScale;
	}

	public int getNumberOfMatches() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		return core.searchMatchCount;
	}

	public ScrollMode getPageChangingGesture() {
		return pageChangingGesture;
	}

	public int getPageCount() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int num = core.spreadCount;
		// Zero or negative counts are reported as 0.
		if (num > 0) {
			return num;
		}
		return 0;
	}

	public List<Integer> getPageCountsInCurrentItem() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int count = core.rightPage;
		int count2 = 0;
		// Non-positive counts are treated as 0 for both values.
		if (count <= 0) {
			count = 0;
		}
		core.checkNotDestroyed();
		int second = core.lastPage;
		if (second > 0) {
			count2 = second;
		}
		// Returns null when both counts are non-positive. If only the second is positive and
		// leftPage equals focusPage, the returned list is empty rather than null.
		if (count <= 0 && count2 <= 0) {
			return null;
		}
		ArrayList<Integer> list = new ArrayList<Integer>(2);
		if (count > 0) {
			list.add(Integer.valueOf(count));
		}
		if (count2 > 0) {
			core.checkNotDestroyed();
			int firstItem = core.leftPage;
			core.checkNotDestroyed();
			// Only count the second page separately when it belongs to another item
			if (firstItem != core.focusPage) {
				list.add(Integer.valueOf(count2));
			}
		}
		return list;
	}

	public PageProgression getPageProgression() {
		return core.bookDirection;
	}

	public PageTurnAnimation getPageTransitionAnimation() {
		return pageNavigator.pageTransition;
	}

	public float getPageTransitionThreshold() {
		// The same threshold is written into the curl animator by setPageTransitionThreshold.
		return pageTurnDetector.factor;
	}

	public int getPaginatedItemCount() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		return core.viewHeight;
	}

	public int getReadingFirstPage() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int num = core.firstPage;
		if (num >= 0) {
			return num;
		}
		return -1;
	}

	public int getReadingSecondPage() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int num = core.secondPage;
		if (num >= 0) {
			return num;
		}
		return -1;
	}

	public PageSpread getSecondPageSpread() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		return core.pageSpreadAlt;
	}

	public ActionHandler getSelectionEventListener() {
		return selectionState.pageHolder;
	}

	public int getSlideAnimationDuration() {
		return slideAnimationDuration;
	}

	public Callback getTouchEventWithSelectingListener() {
		return selectionState.dragState;
	}

	public float getZoomScale() {
		return pageNavigator.getScaleFactor();
	}

	public final void clearSelection() {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		// Nothing is sent until the core sets flagBit0.
		if (!core.flagBit0) {
			return;
		}
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 30);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		// The match count and focus are reset to -1 locally, so getNumberOfMatches and
		// getFocusedMatchPage return -1 at once, without waiting for the renderer.
		core.searchMatchCount = -1;
		core.searchMatchFocus = -1;
		core.flushCommandBuffer();
	}

	/** Sends the markers last set again, without the one named id. */
	public final void removeMarker(String id) {
		// Every marker with that name is dropped, not only the first; setMarkers then stores the
		// new list and sends or queues it.
		ArrayList<NamedResource> kept = new ArrayList<>();
		for (NamedResource marker : markers) {
			if (!marker.name.equals(id)) {
				kept.add(marker);
			}
		}
		setMarkers(kept);
	}

	/** Moves the search focus to the next match; the renderer answers as it does a search. */
	public final void nextMatch() {
		moveMatchFocus(true);
	}

	public final void previousMatch() {
		moveMatchFocus(false);
	}

	private void moveMatchFocus(boolean forward) {
		// Animations stop first; opcode 39 carries 1 for the next match and 0 for the previous
		// one.
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 39);
				core.commandBuffer.put(forward ? (byte)1 : (byte)0);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void clearHighlights() {
		// Resets the selection mode to idle before the highlight-clearing opcode 37 is flushed.
		selectionState.mode = 1;
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 37);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	// Runs the callback now, or keeps it until the started animation ends
	public final void runOrDefer(boolean defer, Runnable callback) {
		// A null callback is ignored in both cases. Only one callback is stored, so a second
		// deferral replaces the first without running it.
		if (callback == null) {
			return;
		}
		if (defer) {
			pendingRunnable = callback;
			return;
		}
		callback.run();
	}

	public final void flushPendingData() {
		stopAnimations();
		PageLayout layout = this.layoutManager;
		ViewerCommand primary = layout.leftPage;
		// Each page's compositor handle is destroyed through the core that owns it, on the main
		// thread; clearing payload afterwards means a second call skips the destroy.
		ViewerCore primaryCore = (ViewerCore) primary.owner;
		primaryCore.checkNotDestroyed();
		ViewerCore.assertMainThread();
		byte[] primaryHandle = (byte[]) primary.payload;
		if (primaryHandle != null) {
			ViewerCore.destroyCompositor(primaryCore, primaryHandle);
			primary.payload = null;
		}

		ViewerCommand secondary = layout.rightPage;
		ViewerCore secondaryCore = (ViewerCore) secondary.owner;
		secondaryCore.checkNotDestroyed();
		ViewerCore.assertMainThread();
		byte[] secondaryHandle = (byte[]) secondary.payload;
		if (secondaryHandle != null) {
			ViewerCore.destroyCompositor(secondaryCore, secondaryHandle);
			secondary.payload = null;
		}
		// The core is unloaded only after both handles are released, and viewerReady is reset, so
		// later requests are queued again until the viewer is ready.
		core.unload();
		viewerReady = false;
		setContentDescription(null);
	}

	public final void pauseMedia(int id) {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				// Opcode 61 carries the media id and a fixed script string, and is flushed at
				// once.
				core.commandBuffer.put((byte) 61);
				core.commandBuffer.putInt(id);
				ViewerCore.putString(core.commandBuffer, "_PUBLUS_READER.pauseInternalMedia();");
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void pauseAll() {
		// Pause (opcode 32) and resume (opcode 31) both stop animations first and flush at once.
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 32);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void resumeAll() {
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 31);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void requestEvaluation(String script, ResultCallback callback) {
		PageViewHolder message = new PageViewHolder(callback);
		ViewerCore core = this.core;
		// The callback is stored in the core's arrayPool, and the id it returns travels with
		// opcode 40 so the script's result can be routed back.
		int id = core.arrayPool.put(message);
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 40);
				core.commandBuffer.putInt(id);
				ViewerCore.putString(core.commandBuffer, script);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	@Override
	public final void onSizeChanged(int newW, int newH, int oldW, int oldH) {
		super.onSizeChanged(newW, newH, oldW, oldH);
		// A wider-than-tall view selects curl mode 2, and a square or tall view selects mode 1;
		// 1920 by 1080 gives 2.
		int target = (newW > newH) ? 2 : 1;
		curlController.setMode(target);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		ViewerCore core = this.core;
		// Until the native context exists, every event is consumed and ignored, and nothing is
		// written to the buffer.
		if (core.nativeContext == null) {
			return true;
		}

		focusedRegion = null;
		final SelectionHandleController sel = selectionState;
		if (sel.shown) {
			// getAction keeps the pointer index bits, so secondary-pointer events never match these
			// actions here.
			int action = event.getAction();
			// With the selection shown, mode ordinal 1 routes every event to the handle controller
			// and consumes it; ordinal 2 only resets on release; ordinal 0 on ACTION_DOWN becomes
			// 2 when a handle takes the touch and 3 otherwise.
			int state = CommandType.ordinal(sel.mode);
			if (state != 0) {
				if (state == 1) {
					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						sel.mode = 1;
					}
					sel.handleTouch(event);
					return true;
				}
				if (state == 2 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
					sel.mode = 1;
				}
			}
			else if (action == MotionEvent.ACTION_DOWN) {
				if (sel.handleTouch(event)) {
					sel.mode = 2;
					return true;
				}
				sel.mode = 3;
			}
			// Moves are consumed while the selection is shown, so they reach neither the renderer
			// nor the gesture detectors.
			if (action == MotionEvent.ACTION_MOVE) {
				return true;
			}
		}

		// Forward the event to the renderer before local gesture handling
		core.checkNotDestroyed();
		int off = core.commandBuffer.position();
		while (true) {
			try {
				// Down and pointer-down write opcode 8, up and pointer-up write 12, and move
				// writes 10; cancel and other actions write nothing. The after-handling block
				// below uses 9, 13 and 11 for the same actions.
				int actionIndex = event.getActionMasked();
				switch (actionIndex) {
					case MotionEvent.ACTION_DOWN:
						actionIndex = 8;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_UP:
						actionIndex = 12;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_MOVE:
						actionIndex = 10;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						actionIndex = 8;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						actionIndex = 12;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					default:
						break;
				}
				break;
			}
			catch (BufferOverflowException e) {
				core.growCommandBuffer(off);
			}
		}

		int action = event.getAction();
		PageNavigator n = pageNavigator;
		if (action != MotionEvent.ACTION_DOWN) {
			// The release is tested only when the scroller is idle, so a turn already animating is
			// not judged again.
			if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && n.scroller.isFinished()) {
				ScrollBoundsClamper page_turn = pageTurnDetector;
				PagedSurfaceView page_view = (PagedSurfaceView) page_turn.view;
				PageNavigator nav = page_view.pageNavigator;
				int t = nav.getOverscrollAmount();
				if (t != 0) {
					boolean rightToLeft = page_view.core.isRightToLeft();
					boolean vertical = nav.vertical;
					int dist = vertical ? nav.viewHeight : nav.viewWidth;
					// The drag ratio is the overscroll less half the page gap, divided by the view
					// size. For example, an overscroll of -600 with a gap of 20 and a width of
					// 1080 gives 590 / 1080, about 0.546.
					float ratio = (Math.abs(t) - page_view.contentViewStyle.pageGap / 2.0f) / dist;
					int found = page_turn.scrollOffset;
					// When scrollOffset is nonzero the ratio is inverted; 0.546 becomes about
					// 0.454.
					if (found != 0) {
						ratio = 1.0f - ratio;
					}

					// Turn the page once the drag passes the threshold, otherwise snap back
					if (found == 0 && ratio > page_turn.factor) {
						// Forward means a negative overscroll in vertical mode, a negative one
						// left-to-right, or a positive one right-to-left. With a threshold of 0.5
						// and 0.546, that turns forward when scrolled to the left.
						if (vertical && t < 0 || !vertical && (t > 0 && rightToLeft || t < 0 && !rightToLeft)) {
							page_view.pageForward();
						}
						else {
							page_view.pageBackward();
						}
					}
					else if (found != 0 && ratio <= page_turn.factor) {
						// With the inverted ratio at or below the threshold, the turn goes back
						// against the sign of scrollOffset.
						if (found > 0) {
							page_view.pageBackward();
						}
						else {
							page_view.pageForward();
						}
					}
					else {
						// Any other release snaps the view back inside the scroll bounds without a
						// page turn.
						page_turn.clampToBounds();
					}
				}
			}
		}
		else {
			focusedRegion = null;
			// A new touch stops a running scroll at its end values, like stopAnimations, but
			// leaves curl and flip alone.
			if (!n.scroller.isFinished()) {
				SmoothScroller animator = n.scroller;
				AxisAnimation axisX = animator.horizontal;
				axisX.current = axisX.end;
				axisX.finished = true;
				AxisAnimation axisY = animator.vertical;
				axisY.current = axisY.end;
				axisY.finished = true;
			}
		}

		DisplayAreaTracker edge_scroll = edgeScrollController;
		int edgeAction = event.getAction();
		// The raw values 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL, read without
		// masking, so pointer events change nothing here.
		if (edgeAction != 0) {
			if (edgeAction == 1 || edgeAction == 3) {
				edge_scroll.pending = false;
				if (!edge_scroll.viewer.hasPendingAnimation()) {
					edge_scroll.updateDisplayedRects();
				}
			}
		}
		else {
			edge_scroll.pending = true;
		}

		ScaleGestureDetector scale = scaleDetector;
		// The scale detector sees every event; the curl, flip and scroll detectors get the event
		// only when no pinch is in progress.
		scale.onTouchEvent(event);
		if (!scale.isInProgress()) {
			PageCurlAnimator controller = curlController;
			FlickGestureListener flick = controller.gestureState;
			// The curl detector runs only for a view at least 1 by 1 that is not already
			// animating.
			if (controller.viewWidth >= 1 && controller.viewHeight >= 1 && !controller.isAnimating()) {
				flick.detector.onTouchEvent(event);
				int flickAction = event.getAction();
				if (flickAction == 1 || flickAction == 3) {
					// On release an inactive flick, or one with no direction, gives 0 and no curl
					// starts. Past the threshold the curl continues in the flick's direction;
					// below it, a last direction of 3 becomes 4 and any other becomes 3.
					int direction = 3;
					boolean flung = flick.active;
					if (flung) {
						int flickDirection = flick.lastDirection;
						if (flickDirection != 0) {
							PageCurlAnimator owner = flick.owner;
							if (flung && flickDirection != 0 && !(owner.getCurlOffset() > owner.threshold)) {
								if (flick.lastDirection == 3) {
									direction = 4;
								}
							}
							else {
								direction = flick.lastDirection;
							}
						}
						else {
							direction = 0;
						}
					}
					else {
						direction = 0;
					}
					if (direction != 0) {
						// The last argument is true only when the curl keeps the flick's own
						// direction; the duration here is a fixed 250.
						controller.startAnimation(direction, 250, 4, direction == flick.lastDirection);
					}
				}
			}

			FlipAnimator slide = slideController;
			// The flip detector gets events only when both frame values are at least 1 and no flip
			// is running.
			if (slide.frameCount >= 1 && slide.startFrame >= 1 && !slide.isRunning()) {
				slide.flingDetector.detector.onTouchEvent(event);
			}
			scrollGestureDetector.onTouchEvent(event);
		}

		core.checkNotDestroyed();
		off = core.commandBuffer.position();
		while (true) {
			try {
				int actionIndex = event.getActionMasked();
				switch (actionIndex) {
					case MotionEvent.ACTION_DOWN:
						actionIndex = 9;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_UP:
						actionIndex = 13;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_MOVE:
						actionIndex = 11;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						actionIndex = 9;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						actionIndex = 13;
						core.commandBuffer.put((byte)actionIndex);
						core.putTouchEvent(event);
						break;
					default:
						break;
				}
				break;
			}
			catch (BufferOverflowException e) {
				core.growCommandBuffer(off);
			}
		}

		// At the latest here, the before command, anything gesture handling wrote, and the after
		// command reach the renderer together.
		core.flushCommandBuffer();
		GestureDetector detector = gestureDetector;
		// A platform-set detector sees the event last; the view consumes every event whichever way
		// it went.
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		return true;
	}

	public final boolean requestPageTurn(int action, Runnable callback) {
		// While any animation runs the request is refused and, unlike in moveByPage, the callback
		// does not run at all.
		if (hasPendingAnimation()) {
			return false;
		}
		return moveByPage(action, callback);
	}

	public final void pageForward() {
		// Vertical books use action 2 for forward and 1 for backward; horizontal books use 4
		// forward and 3 backward left-to-right, swapped right-to-left.
		if (pageNavigator.vertical) {
			requestPageTurn(2, null);
			return;
		}
		if (core.isRightToLeft()) {
			requestPageTurn(3, null);
			return;
		}
		requestPageTurn(4, null);
	}

	public final void pageBackward() {
		if (pageNavigator.vertical) {
			requestPageTurn(1, null);
			return;
		}
		if (core.isRightToLeft()) {
			requestPageTurn(4, null);
			return;
		}
		requestPageTurn(3, null);
	}

	public final void initialize(MarsInitParams params) {
		ViewerCore core = this.core;
		// The params go to the core, then six labelled commands are written for language, temp,
		// data, font and cache directories and the user agent, all sent in one flush.
		core.setChromiumParams(params);
		core.sendLabeledCommand(1, params.language);
		core.sendLabeledCommand(3, params.tempDir);
		core.sendLabeledCommand(2, params.dataDir);
		core.sendLabeledCommand(4, params.fontDir);
		core.sendLabeledCommand(5, params.cacheDir);
		core.sendLabeledCommand(6, params.userAgent);
		core.flushCommandBuffer();
		// The page-count caches and displayable page provider are cleared, so any set before
		// initialize must be set again after it.
		core.pageCountsCacheProvider.caches = null;
		core.displayablePageProvider = null;
		viewerReady = false;
	}

	public void setCurlAnimationDuration(int duration) {
		curlAnimationDuration = duration;
	}

	public void setDefaultVideoPosterProvider(ViewerMarker posterProvider) {
		defaultVideoPosterProvider = posterProvider;
	}

	public void setDisplayablePageRestrictor(DisplayablePageProvider provider) {
		core.displayablePageProvider = provider;
	}

	public void setFitPrepaginatedToSideEdge(boolean fitToSideEdge) {
		pageNavigator.fitToSideEdge = fitToSideEdge;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setGutterMode(SpreadVisibility mode) {
		PageLayout layout = this.layoutManager;
		layout.spreadVisibility = mode;
		// Regions are recomputed at once, so the new gutter mode shows without waiting for another
		// layout.
		layout.updateRegions();
	}

	public void setInjectingJavaScript(String script) {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 60);
				ViewerCore.putString(core.commandBuffer, script);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public void setJavaScriptMessageListener(JavaScriptMessageListener listener) {
		javaScriptMessageListener = listener;
	}

	public void setKeepScale(boolean flag) {
		// Like the orientation and vertical-scroll setters, this re-runs moveToPage on the focused
		// page, which takes the same-page path and lays the centre page out again; without a
		// focused page nothing is laid out.
		pageNavigator.zoomed = flag;
		int index = getFocusedPage();
		if (index != -1) {
			moveToPage(index, null);
		}
	}

	public void setMarkers(ArrayList<NamedResource> markers) {
		// The caller's list object itself is kept, and removeMarker reads it later.
		this.markers = markers;
		if (viewerReady) {
			ViewerCore core = this.core;
			core.sendSpreads(markers);
			core.flushCommandBuffer();
			return;
		}
		// Each call made before the viewer is ready queues another task, so every list set in that
		// time is sent in turn.
		ViewerTask task = new ViewerTask(this, 0, markers);
		deferredActions.add(task);
	}

	public void setMaxScale(float scale) {
		if (scale < 1.0f) {
			throw new IllegalArgumentException("scale=" + scale);
		}
		maxScale = scale;
	}

	public void setMediaPlaybackPolicy(ViewFlags mediaPolicy) {
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int failsafe = core.commandBuffer.position();
		// In both masks the bits are 1 for audio, 2 for video and 4 for embedded; for example,
		// autoplaying video and embedded media gives 6.
		// The first mask is autoplay, the second shows controls (ViewFlags names each field).
		byte mask1 = mediaPolicy.drawn ? (byte)1 : (byte)0;
		if (mediaPolicy.visible) {
			mask1 |= 2;
		}
		byte mask2 = mediaPolicy.locked ? (byte)1 : (byte)0;
		if (mediaPolicy.enabled) {
			mask2 |= 2;
		}
		while (true) {
			try {
				// Opcode 59 carries the two masks built above and is flushed at once.
				core.commandBuffer.put((byte) 59);
				core.commandBuffer.put(mask1);
				core.commandBuffer.put(mask2);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public void setNavErrorHandler(NavErrorHandler handler) {
		core.navErrorHandler = handler;
	}

	public void setOnAccessScrollListener(HighlightListener listener) {
		accessScrollListener = listener;
	}

	public void setOnAnalysisListener(PageRenderListener listener) {
		analysisListener = listener;
	}

	public void setOnDrawListener(OverlayListener listener) {
		drawListener = listener;
	}

	public void setOnPageChangedListener(PageViewTrackingListener listener) {
		pageChangedListener = listener;
	}

	public void setOnRequestMovingBlockListener(ClientCallback listener) {
		requestMovingBlockListener = listener;
	}

	public void setOpfErrorHandler(OpfErrorHandler handler) {
		core.opfErrorHandler = handler;
	}

	public void setPageChangingGesture(ScrollMode gesture) {
		pageChangingGesture = gesture;
	}

	public void setPageCountCaches(ViewSettings[] caches) {
		core.pageCountsCacheProvider.caches = caches;
	}

	public void setPageCountsCacheChangeListener(Marker listener) {
		core.pageCountsCacheChangeListener = listener;
	}

	public void setPageManipulationCompleteListener(RectChangeListener listener) {
		pageManipulationCompleteListener = listener;
		DisplayAreaTracker edge = edgeScrollController;
		// Clears the tracker's remembered rects and sets its zoom scale to 0, so its next update
		// starts without earlier values.
		edge.lastRects = null;
		edge.lastZoomScale = 0.0f;
	}

	public void setPageTransitionAnimation(PageTurnAnimation animation) {
		// A null animation is refused before the navigator is touched.
		if (animation == null) {
			throw new IllegalArgumentException("animation is null");
		}

		pageNavigator.pageTransition = animation;
	}

	public void setPageTransitionThreshold(float threshold) {
		// One value drives both the drag-release test in onTouchEvent and the curl animator's
		// threshold for continuing a fling.
		pageTurnDetector.factor = threshold;
		curlController.threshold = threshold;
	}

	public void setPinchGestureListener(TaskCallback listener) {
		pinchGestureListener = listener;
	}

	public void setScreenOrientation(Orientation orientation) {
		pageNavigator.orientation = orientation;
		int index = getFocusedPage();
		if (index != -1) {
			moveToPage(index, null);
		}
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public void setSelectionEventListener(ActionHandler listener) {
		selectionState.pageHolder = listener;
	}

	public void setSlideAnimationDuration(int duration) {
		slideAnimationDuration = duration;
	}

	public void setTouchEventWithSelectingListener(Callback listener) {
		selectionState.dragState = listener;
	}

	public void setVerticalScroll(boolean vertical) {
		pageNavigator.vertical = vertical;
		int index = getFocusedPage();
		if (index != -1) {
			moveToPage(index, null);
		}
	}

	public final boolean hasPendingAnimation() {
		// True while the scroller, the curl or the flip is still moving; requestPageTurn refuses
		// to start a turn while it is true.
		return !pageNavigator.scroller.isFinished() || curlController.isAnimating() || slideController.isRunning();
	}

	public final void moveToCfi(String cfi, ViewerRef ref) {
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		// An empty cfi throws IllegalArgumentException, and a null one throws NullPointerException
		// from isEmpty; moveToAnchor checks the same way, while the href, item and ratio moves do
		// not.
		if (cfi.isEmpty()) {
			throw new IllegalArgumentException();
		}
		// The ref is stored in the core's pageIdTable, and its id is sent so the renderer's result
		// can reach it.
		int id = core.pageIdTable.put(ref);
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 26);
				// Opcode 26 sub-codes: 1 anchor, 2 href, 3 cfi, 4 item and page, 5 item and ratio.
				core.commandBuffer.put((byte) 3);
				core.commandBuffer.putInt(id);
				ViewerCore.putString(core.commandBuffer, cfi);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void moveToAnchor(String anchor, ViewerRef ref) {
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		if (anchor.isEmpty()) {
			throw new IllegalArgumentException();
		}
		int id = core.pageIdTable.put(ref);
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 26);
				core.commandBuffer.put((byte) 1);
				core.commandBuffer.putInt(id);
				ViewerCore.putString(core.commandBuffer, anchor);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void moveToPageInItem(int item, int page, ViewerRef ref) {
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int id = core.pageIdTable.put(ref);
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 26);
				core.commandBuffer.put((byte) 4);
				core.commandBuffer.putInt(id);
				core.commandBuffer.putInt(item);
				core.commandBuffer.putInt(page);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void moveToRatio(String item, float ratio, ViewerRef ref) {
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int id = core.pageIdTable.put(ref);
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 26);
				core.commandBuffer.put((byte) 5);
				core.commandBuffer.putInt(id);
				ViewerCore.putString(core.commandBuffer, item);
				core.commandBuffer.putFloat(ratio);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void moveToHref(String href, ViewerRef ref) {
		stopAnimations();
		ViewerCore core = this.core;
		core.checkNotDestroyed();
		int id = core.pageIdTable.put(ref);
		int failsafe = core.commandBuffer.position();
		while (true) {
			try {
				core.commandBuffer.put((byte) 26);
				core.commandBuffer.put((byte) 2);
				core.commandBuffer.putInt(id);
				ViewerCore.putString(core.commandBuffer, href);
				break;
			} catch (BufferOverflowException ignored) {
				core.growCommandBuffer(failsafe);
			}
		}
		core.flushCommandBuffer();
	}

	public final void notifyMovingBlockCleared(boolean storeForLater) {
		checkUiThread();
		ClientCallback listener = requestMovingBlockListener;
		if (listener != null) {
			EndOfBookListener endOfBookListener = ((BookViewAdapter) listener).target.endOfBookListener;
		}
	}
}
