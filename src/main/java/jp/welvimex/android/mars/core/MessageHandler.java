/*
 * Decodes one incoming viewer message from the stream and applies it to ViewerCore and its
 * registered listeners, with the constructor's kind fixing which message layout is read.
 * Tap-related kinds turn each PagedSurfaceView's pending touch state into a TouchHit for its
 * TapDispatcher and then clear that state, so each touch is answered at most once.
 * Request-response kinds look up the callback stored under a request id in a registry or pool and
 * deliver the decoded result. Other kinds redraw animation frames, set the book direction, reset
 * or raise error events, report page lists or rebuild the page-count cache JSON. Every path
 * returns true, and bad input shows up as an exception instead.
 */
package jp.welvimex.android.mars.core;

import android.net.Uri;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import com.talbeza.bookreader.BookPageView;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.reader.page.BookPageViewExtAdapter;
import app.reader.page.TapDispatcher;
import app.reader.page.ViewerRef;
import constraintsolver.CommandType;
import emoji.EmojiFontLoader;
import jp.welvimex.android.publus.viewer.widget.BookPageViewExt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ChunkReader implementation that decodes one kind of incoming viewer message, selected by {@code kind}. */
public final class MessageHandler implements ChunkReader {

    /** Parent viewer container core instance reference for component access. */
    public final ViewerCore core;
    /** Selects which message this reader decodes. */
    public final int kind;
    /**
     * Constructor.
     *
     * @param kind Type of message handler logic.
     * @param core Parent viewer container core instance reference for component access.
     */
    public MessageHandler(ViewerCore core, int kind) {
        // kind is fixed for the reader's lifetime; values 0 to 18 pick a case, and any other value
        // reads the page-count cache payload.
        this.kind = kind;
        this.core = core;
    }

    /**
     * Each case reads all of its fields before it notifies anyone, so a short stream fails with an
     * IOException from DataInputStream without a partial delivery.
     */
    @Override
    public boolean readFrom(DataInputStream input) throws IOException {
        switch (kind) {
            case 0: {
                ViewerCore viewerCore = this.core;
                // The string is parsed as a Uri for every viewer with a pending touch; viewers
                // without one are skipped and keep no record of the message.
                String string = viewerCore.readString(input);
                for (ViewerCoreRef surfaceListener : viewerCore.selectionListeners) {
                    PagedSurfaceView viewer = surfaceListener.core;
                    if (viewer.touchState == null) {
                        continue;
                    }
                    TapDispatcher tapDispatcher = viewer.touchState.handler;
                    // Unlike kind 8 and the delayed notifier of kind 14, this case dispatches even
                    // if the touch was already consumed, then drops the touch state.
                    viewer.touchState.consumed = true;
                    int kind = viewer.touchState.kind;
                    float x = viewer.touchState.startX;
                    float y = viewer.touchState.startY;
                    Uri parse = Uri.parse(string);
                    boolean fullScreen = true;
                    // Event type 5 carries the parsed Uri and no string.
                    TouchHit tapEvent = new TouchHit(kind, x, y, fullScreen, 5, parse, null);
                    tapDispatcher.accept(tapEvent);
                    viewer.touchState = null;
                }
            }
            return true;
            case 1: {
                ViewerCore viewerCore = this.core;
                // A fresh ViewerCommand replaces any earlier display target on every message, even
                // when no display callback is set; kind 3 checks this field before drawing.
                viewerCore.displayTarget = new ViewerCommand(viewerCore);
                if (viewerCore.displayCallback != null) {
                    viewerCore.displayCallback.initialize(viewerCore.displayTarget);
                    // The flush is sent only after the callback has been given the new target.
                    viewerCore.sendFlush();
                }
            }
            return true;
            case 2: {
                // Clearing both error flags means kind 16 raises error events only for errors
                // flagged after this reset.
                this.core.opfErrorCallback.errorReported = false;
                this.core.navErrorCallback.errorReported = false;
                for (FrameListener searchListener : this.core.searchListeners) {
                    searchListener.resetState();
                }
            }
            return true;
            case 3: {
                ViewerCore viewerCore = this.core;
                // Without both a display callback and a target from kind 1, the switch breaks and
                // the method returns true at its end without drawing.
                if (viewerCore.displayCallback == null || viewerCore.displayTarget == null) {
                    break;
                }
                ViewerStateController displayCallback = viewerCore.displayCallback;
                PagedSurfaceView viewer = displayCallback.core;
                PageLayout pageLayout = viewer.layoutManager;
                // layoutMode 0 draws nothing; modes 1 to 4 become commandCode 0 to 3 in the fade
                // branch.
                int layoutMode = pageLayout.layoutMode;
                ViewerAdapter rightListener = pageLayout.rightListener;
                ViewerAdapter leftListener = pageLayout.leftListener;
                if (layoutMode != 0) {
                    // Fade transitions blend pages on the flip animator's overlay; every other
                    // animation goes through the curl animator.
                    if (viewer.getPageTransitionAnimation() == PageTurnAnimation.FADE) {
                        FlipAnimator flipAnimator = viewer.slideController;
                        PageDrawer overlay = flipAnimator.overlay;
                        // commandCode 0 or 1 draws one page at full opacity, the right one for
                        // left-to-right books and the left one otherwise; 2 and 3 crossfade; any
                        // other value throws IllegalArgumentException.
                        int commandCode = layoutMode - 1;
                        if (commandCode == 0 || commandCode == 1) {
                            if (!flipAnimator.viewer.isRightToLeft()) {
                                overlay.alpha = 255;
                                overlay.renderFrame(rightListener);
                                flipAnimator.drawOverlay(rightListener);
                            } else {
                                overlay.alpha = 255;
                                overlay.renderFrame(leftListener);
                                flipAnimator.drawOverlay(leftListener);
                            }
                        } else if (commandCode != 2) {
                            if (commandCode != 3) {
                                throw new IllegalArgumentException();
                            }
                            // At progress 0.25, mAlpha is (int)(0.75 * 255) = 191 for the right
                            // page and the left page gets 255 - 191 = 64, so the two alphas always
                            // sum to 255.
                            int mAlpha = (int) ((1.0f - flipAnimator.progress) * 255.0f);
                            overlay.alpha = mAlpha;
                            overlay.renderFrame(rightListener);
                            overlay.alpha = 255 - mAlpha;
                            overlay.renderFrame(leftListener);
                            // The overlay is finished with the page that is fading in.
                            flipAnimator.drawOverlay(leftListener);
                        } else {
                            // Mirror of the case above: the left page fades out and the right page
                            // fades in.
                            int mAlpha = (int) ((1.0f - flipAnimator.progress) * 255.0f);
                            overlay.alpha = mAlpha;
                            overlay.renderFrame(leftListener);
                            overlay.alpha = 255 - mAlpha;
                            overlay.renderFrame(rightListener);
                            flipAnimator.drawOverlay(rightListener);
                        }
                    } else {
                        PageCurlAnimator curlAnimator = viewer.curlController;
                        ViewerCore curlViewer = curlAnimator.viewer;
                        PageCurl pageMesh = curlAnimator.pageMesh;
                        PageCurl curlMesh = curlAnimator.curlMesh;
                        // In curl mode 2 the flat page mesh and one side mesh are drawn from
                        // opposite pages, chosen by reading direction, and the curl mesh is then
                        // built from both pages in an order set by its drawMode.
                        if (curlAnimator.mode == 2) {
                            if (curlViewer.isRightToLeft()) {
                                pageMesh.drawPage(leftListener, null);
                                curlAnimator.updateMesh(curlAnimator.rightMesh, rightListener, null);
                            } else {
                                pageMesh.drawPage(rightListener, null);
                                curlAnimator.updateMesh(curlAnimator.leftMesh, leftListener, null);
                            }
                            // drawMode 1 puts the right page first, drawMode 2 the left page
                            // first, and any other drawMode leaves the curl mesh unchanged.
                            int commandCode = curlMesh.drawMode - 1;
                            if (commandCode != 0) {
                                if (commandCode == 1) {
                                    curlAnimator.updateMesh(curlMesh, leftListener, rightListener);
                                }
                            } else {
                                curlAnimator.updateMesh(curlMesh, rightListener, leftListener);
                            }
                        } else {
                            // Outside mode 2 only one curling page is drawn, taken from the side
                            // opposite the flat page.
                            if (curlViewer.isRightToLeft()) {
                                pageMesh.drawPage(leftListener, null);
                                curlAnimator.updateMesh(curlMesh, rightListener, null);
                            } else {
                                pageMesh.drawPage(rightListener, null);
                                curlAnimator.updateMesh(curlMesh, leftListener, null);
                            }
                        }
                    }
                }
            }
            return true;
            case 4: {
                // spreadIndex selects one of the two slots read below, so a value other than 0 or
                // 1 throws IndexOutOfBoundsException at the valid check.
                int spreadIndex = input.readInt();
                ArrayList<PositionInfo> positionInfos = new ArrayList<>();
                for (int i = 0; i < 2; i ++) {
                    // Each slot starts with a presence flag; an absent slot gets a no-argument
                    // PositionInfo so the list always holds two entries whose indices match the
                    // slots.
                    if (!input.readBoolean()) {
                        positionInfos.add(new PositionInfo());
                        continue;
                    }
                    int pageIndex = input.readInt();
                    int pageCount = input.readInt();
                    String label = this.core.readString(input);
                    String title = this.core.readString(input);
                    String icon = this.core.readString(input);
                    // The location pairs the page index with the first string, while title and
                    // icon go to PositionInfo directly.
                    PageLocation location = new PageLocation(pageIndex, label);
                    PositionInfo positionInfo = new PositionInfo(pageIndex, pageCount, title, icon, location);
                    positionInfos.add(positionInfo);
                }
                // Listeners hear of the page list only when the selected slot is valid, and they
                // receive both slots.
                if (positionInfos.get(spreadIndex).valid) {
                    for (FrameListener searchListener : this.core.searchListeners) {
                        searchListener.updatePageList(spreadIndex, positionInfos);
                    }
                }
            }
            return true;
            case 5: {
                int code = input.readInt();
                // The code is checked inside the loop, so the check on 0 runs only when at least
                // one state listener exists.
                for (EventListener2 listener : this.core.stateListeners) {
                    if (code == 0) {
                        throw new IllegalArgumentException();
                    }
                    // Falls back to 16 when no event kind (1 to 16) matches the received code.
                    int type = code >= 1 && code <= 16 ? code : 16;
                    // For example a code of 20 yields event type 16, while 5 passes through
                    // unchanged.
                    CommandEvent commandEvent = new CommandEvent(type);
                    listener.onLayoutRequest(commandEvent);
                }
            }
            return true;
            case 6: {
                // pageChangePending keeps repeated messages from posting the update callback again
                // while it is set, so a burst costs one callback per viewer.
                for (ViewerHolder listener : this.core.destroyListeners) {
                    PagedSurfaceView viewer = listener.viewer;
                    if (!viewer.pageChangePending) {
                        viewer.postOnAnimation(viewer.updateCallback);
                        viewer.pageChangePending = true;
                    }
                }
            }
            return true;
            case 7: {
                // A code of -1 leaves the callback registered, so a later message with the same id
                // can still complete it.
                int requestId = input.readInt();
                int code = input.readInt();
                // Request ids map to ResultCallbacks in the registry's listeners SparseArray,
                // filled by ViewItemRegistry.register as in PageLoadTask.
                ViewItemRegistry viewItemRegistry = this.core.selectionCallback;
                SparseArray<ResultCallback> sparseArray = (SparseArray<ResultCallback>) viewItemRegistry.listeners;
                if (code != -1) {
                    ResultCallback resultCallback = sparseArray.get(requestId);
                    if (resultCallback != null) {
                        // The callback is removed before it runs, so a second reply for the same
                        // id finds nothing and is ignored.
                        sparseArray.remove(requestId);
                        if (code == -2) {
                            // -2 reaches the callback as -1 without posting a follow-up task.
                            resultCallback.accept(-1);
                        } else {
                            ViewerCore host = (ViewerCore) viewItemRegistry.owner;
                            // For any other code a PostCommandTask for this id is queued on the
                            // main thread before the callback receives the code as an Integer.
                            host.runOnMainThread(new PostCommandTask(viewItemRegistry, requestId));
                            resultCallback.accept(Integer.valueOf(code));
                        }
                    }
                }
            }
            return true;
            case 8: {
                ViewerCore viewerCore = this.core;
                String url = viewerCore.readString(input);
                for (ViewerCoreRef surfaceListener : viewerCore.selectionListeners) {
                    PagedSurfaceView viewer = surfaceListener.core;
                    if (viewer.touchState == null) {
                        continue;
                    }
                    TapDispatcher tapDispatcher = viewer.touchState.handler;
                    boolean fullScreen = true;

                    // Unlike kind 0, a touch that was already consumed is not dispatched again,
                    // but its state is still cleared below.
                    if (!viewer.touchState.consumed) {
                        viewer.touchState.consumed = true;
                        int kind = viewer.touchState.kind;
                        float x = viewer.touchState.startX;
                        float y = viewer.touchState.startY;
                        // Event type 2 carries the raw string and no Uri.
                        TouchHit tapEvent = new TouchHit(kind, x, y, fullScreen, 2, null, url);
                        tapDispatcher.accept(tapEvent);
                    }

                    viewer.touchState = null;
                }
            }
            return true;
            case 9: {
                for (ViewerCoreRef surfaceListener : this.core.selectionListeners) {
                    surfaceListener.getClass();
                }
            }
            return true;
            case 10: {
                int requestId = input.readInt();
                // An id missing from containerPool throws IllegalStateException before the status
                // byte is read.
                CallbackHolder callbackHolder = (CallbackHolder) this.core.containerPool.get(requestId);
                if (callbackHolder == null) {
                    throw new IllegalStateException();
                }
                PageRef pageRef = callbackHolder.state;
                AccessibilityTextCallback readingCallback = pageRef.callback;
                // counter[0] counts replies and the results array is handed over once the count
                // equals the pending list's size; with three pending entries the third reply,
                // success or failure, delivers the array.
                ArrayList<?> list = (ArrayList<?>) pageRef.pending;
                int[] ints = pageRef.counter;
                String[] strings = pageRef.results;
                if (input.readByte() == 1) {
                    String value = this.core.readString(input);
                    // A success stores its string at this holder's index; a failure leaves that
                    // slot as it was.
                    strings[pageRef.index] = value;
                    ints[0]++;
                    // The equality test fires only on the reply that reaches the size exactly, so
                    // later replies do not deliver again.
                    if (ints[0] == list.size()) {
                        readingCallback.accept(strings);
                    }
                } else {
                    ints[0]++;
                    if (ints[0] == list.size()) {
                        readingCallback.accept(strings);
                    }
                }
            }
            return true;
            case 11: {
                int requestId = input.readInt();
                // The holder stays in arrayPool after use; only its callback receives the result.
                PageViewHolder pageViewHolder = (PageViewHolder) this.core.arrayPool.get(requestId);
                if (pageViewHolder == null) {
                    throw new IllegalStateException();
                }
                ResultCallback itemHolder = pageViewHolder.page;
                int success = input.readByte();
                // Status byte 1 means a JSON reply follows whose "text" field is passed on; any
                // other value passes null without reading more.
                if (success == 1) {
                    String result = this.core.readString(input);
                    String acceptedResult;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        acceptedResult = jsonObject.getString("text");
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks "text" throws a RuntimeException
                        // wrapping the JSONException, and the callback is not called.
                        throw new RuntimeException(e);
                    }
                    itemHolder.accept(acceptedResult);
                } else {
                    itemHolder.accept(null);
                }
            }
            return true;
            case 12: {
                // The int is read first and stored only if the following message is JSON whose
                // "type" is "internal-play".
                int typedPageIndex = input.readInt();
                ViewerCore viewerCore = this.core;
                String javaScriptMessage = viewerCore.readString(input);
                for (ViewerCoreRef surfaceListener : viewerCore.selectionListeners) {
                    PagedSurfaceView viewer = surfaceListener.core;
                    JavaScriptMessageListener eventListener = viewer.javaScriptMessageListener;
                    if (eventListener != null) {
                        // The listener must be a BookPageViewExtAdapter; any other implementation
                        // fails with ClassCastException.
                        BookPageView manager = ((BookPageViewExtAdapter) eventListener).view;
                        try {
                            JSONObject jsonObject = new JSONObject(javaScriptMessage);
                            String typeValue = jsonObject.getString("type");
                            if ("internal-play".equals(typeValue)) {
                                // Every viewer with a listener receives the same value.
                                manager.w0 = typedPageIndex;
                            }
                        } catch (JSONException j) {
                            // Messages that are not valid JSON are ignored.
                        }
                    }
                }
            }
            return true;
            case 13: {
                ViewerCore viewerCore = this.core;
                String url = viewerCore.readString(input);
                for (ViewerCoreRef surfaceListener : viewerCore.selectionListeners) {
                    PagedSurfaceView viewer = surfaceListener.core;
                    if (viewer.touchState == null) {
                        continue;
                    }
                    TapDispatcher tapDispatcher = viewer.touchState.handler;
                    // As in kind 0, the touch is marked consumed and dispatched whether or not it
                    // was consumed before.
                    viewer.touchState.consumed = true;

                    // The MIME type comes from the URL's extension; a URL ending in .webm on a
                    // device whose MimeTypeMap lacks that extension is forced to video/webm, while
                    // other unknown extensions give null and fall to the last branch.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType;
                    if (MimeTypeMap.getSingleton().hasExtension(extension) || !("webm".equals(extension))) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    } else {
                        mimeType = "video/webm";
                    }
                    // Video, image and anything else, including a null type, become event types 4,
                    // 3 and 7, each carrying the parsed Uri.
                    if (mimeType != null && mimeType.startsWith("video")) {
                        int kind = viewer.touchState.kind;
                        float x = viewer.touchState.startX;
                        float y = viewer.touchState.startY;
                        Uri parse = Uri.parse(url);
                        boolean fullScreen = true;
                        TouchHit tapEvent = new TouchHit(kind, x, y, fullScreen, 4, parse, null);
                        tapDispatcher.accept(tapEvent);
                    } else if (mimeType != null && mimeType.startsWith("image")) {
                        int kind = viewer.touchState.kind;
                        float x = viewer.touchState.startX;
                        float y = viewer.touchState.startY;
                        Uri parse = Uri.parse(url);
                        boolean fullScreen = true;
                        TouchHit tapEvent = new TouchHit(kind, x, y, fullScreen, 3, parse, null);
                        tapDispatcher.accept(tapEvent);
                    } else {
                        int kind = viewer.touchState.kind;
                        float x = viewer.touchState.startX;
                        float y = viewer.touchState.startY;
                        Uri parse = Uri.parse(url);
                        boolean fullScreen = true;
                        TouchHit tapEvent = new TouchHit(kind, x, y, fullScreen, 7, parse, null);
                        tapDispatcher.accept(tapEvent);
                    }
                    viewer.touchState = null;
                }
            }
            return true;
            case 14: {
                int value = input.readInt();
                boolean imageClicked = input.readBoolean();
                // The tap is dispatched 5 ms later on mainHandler; PageReadyNotifier does not keep
                // the int, and the boolean becomes the event's fullScreen flag.
                this.core.mainHandler.postDelayed(new PageReadyNotifier(this.core, value, imageClicked), 5L);
            }
            return true;
            case 15: {
                int targetId = input.readInt();
                boolean flag = input.readBoolean();
                // An id unknown to pageIdTable makes the message a no-op.
                ViewerRef touchTarget = (ViewerRef) this.core.pageIdTable.get(targetId);
                if (touchTarget != null) {
                    for (ViewerCoreRef surfaceListener : this.core.selectionListeners) {
                        // true stores the target as pending on each viewer's zoom controller;
                        // false sends Boolean.FALSE to the target once per selection listener.
                        if (flag) {
                            surfaceListener.core.zoomController.pendingTarget = touchTarget;
                        } else {
                            surfaceListener.getClass();
                            touchTarget.target.accept(Boolean.FALSE);
                        }
                    }
                }
            }
            return true;
            case 16: {
                boolean leftToRight = input.readBoolean();
                // true selects left-to-right progression and false right-to-left.
                this.core.bookDirection = leftToRight ? PageProgression.LEFT_TO_RIGHT : PageProgression.RIGHT_TO_LEFT;
                ErrorHandlerDelegate callback = this.core.opfErrorCallback;
                // Each set error flag is cleared first and becomes one CommandEvent per state
                // listener, 7 for opfErrorCallback and 8 for navErrorCallback, so it fires once
                // until set again.
                if (callback.errorReported) {
                    callback.errorReported = false;
                    for (EventListener2 listener : callback.core.stateListeners) {
                        CommandEvent event = new CommandEvent(7);
                        listener.onLayoutRequest(event);
                    }
                }
                ErrorHandlerDelegate navCallback = this.core.navErrorCallback;
                if (navCallback.errorReported) {
                    navCallback.errorReported = false;
                    for (EventListener2 listener : navCallback.core.stateListeners) {
                        CommandEvent event = new CommandEvent(8);
                        listener.onLayoutRequest(event);
                    }
                }
                // Search listeners update their layout mode only after the direction and error
                // events are handled.
                for (FrameListener listener : this.core.searchListeners) {
                    listener.updateLayoutMode();
                }
            }
            return true;
            case 17: {
                ViewerCore viewerCore = this.core;
                String string = viewerCore.readString(input);
                for (ViewerCoreRef surfaceListener : viewerCore.selectionListeners) {
                    PagedSurfaceView viewer = surfaceListener.core;
                    if (viewer.touchState == null) {
                        continue;
                    }
                    TapDispatcher tapDispatcher = viewer.touchState.handler;
                    viewer.touchState.consumed = true;
                    int kind = viewer.touchState.kind;
                    float x = viewer.touchState.startX;
                    float y = viewer.touchState.startY;
                    Uri parse = Uri.parse(string);
                    boolean fullScreen = true;
                    // Event type 6; otherwise the same flow as kind 0.
                    TouchHit tapEvent = new TouchHit(kind, x, y, fullScreen, 6, parse, null);
                    tapDispatcher.accept(tapEvent);
                    viewer.touchState = null;
                }
            }
            return true;
            case 18: {
                int value = input.readInt();
                boolean flag = input.readBoolean();
                for (ViewerCoreRef surfaceListener : this.core.selectionListeners) {
                    surfaceListener.getClass();
                }
            }
            return true;
            default: {
                // The payload is read only when a page-count cache listener is set.
                if (this.core.pageCountsCacheChangeListener != null) {
                    // Each entry is read field by field in a fixed order; the byte fields index
                    // arrays, so an out-of-range byte throws ArrayIndexOutOfBoundsException.
                    int size = input.readInt();
                    ViewSettings[] layouts = new ViewSettings[size];
                    for (int i = 0; i < size; i ++) {
                        ViewSettings layout = new ViewSettings();
                        layout.pageCount = input.readInt();
                        int scale = input.readByte();
                        layout.scaleMode = CommandType.values(2)[scale];
                        layout.columns = input.readInt();
                        layout.rows = input.readInt();
                        layout.spacing = input.readInt();
                        int dir = input.readByte();
                        layout.orientation = Orientation.values()[dir];
                        int smooth = input.readByte();
                        // The smooth-scroll and reflow flags are true only for byte 1; any other
                        // byte means false.
                        layout.smoothScroll = smooth == 1;
                        int dir2 = input.readByte();
                        layout.readingDirection = CommandType.values(3)[dir2];
                        layout.fitMode = input.readInt();
                        int dir3 = input.readByte();
                        layout.viewMode = CommandType.values(3)[dir3];
                        layout.minScale = input.readFloat();
                        layout.maxScale = input.readFloat();
                        int reflow = input.readByte();
                        layout.reflow = reflow == 1;
                        layout.marginLeft = input.readInt();
                        layout.marginTop = input.readInt();
                        layout.marginRight = input.readInt();
                        layout.marginBottom = input.readInt();
                        layout.title = this.core.readString(input);
                        layout.author = this.core.readString(input);

                        // pageSizes is length-prefixed; a negative count throws
                        // NegativeArraySizeException.
                        int sizes = input.readInt();
                        int[] sizes2 = new int[sizes];
                        for (int j = 0; j < sizes; j ++) {
                            int height = input.readInt();
                            sizes2[j] = height;
                        }
                        // copyOf with the same length yields an array of equal size.
                        layout.pageSizes = Arrays.copyOf(sizes2, sizes);

                        layouts[i] = layout;
                    }

                    // The cache listener must be a BookPageViewExtAdapter; any other
                    // implementation fails with ClassCastException.
                    BookPageView compositorHost = ((BookPageViewExtAdapter) this.core.pageCountsCacheChangeListener).view;
                    JSONObject root;

                    String result;
                    try {
                        root = new JSONObject();
                        JSONArray pageCache = new JSONArray();
                        // The JSON holds the integer 105 under "version" and a "pagecache" array
                        // with one object per entry, in read order, each built by
                        // EmojiFontLoader.toJson.
                        root.put("version", 105);
                        for (int i = 0; i < size; i ++) {
                            JSONObject cacheData = EmojiFontLoader.toJson(layouts[i]);
                            pageCache.put(cacheData);
                        }
                        root.put("pagecache", pageCache);
                        result = root.toString();
                    } catch (JSONException e) {
                        // A JSONException while building the cache is rethrown as an
                        // AssertionError.
                        throw new AssertionError(e);
                    }
                    // The serialized string replaces the view's cacheData.
                    compositorHost.cacheData = result;
                }
            }
            return true;
        }
        // Reached only when kind 3 breaks out of the switch for a missing callback or target.
        return true;
    }
}
