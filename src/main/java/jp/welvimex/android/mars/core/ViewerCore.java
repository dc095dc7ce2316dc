/*
 * Wraps a native rendering context for a paged book viewer. Most requests become small binary
 * records appended to commandBuffer and handed to the engine in one batch by flushCommandBuffer,
 * while a few calls (opening a container, showing or capturing a page, compositor and vertex/index
 * array management) go straight to the native layer. The engine answers through the @UsedByNative
 * callbacks: onUpdateStates copies a full state snapshot into the public fields and spreadStates,
 * onHandleMessages dispatches a byte stream to commandHandlers, and the remaining callbacks fan
 * out to the listener sets. Three spread slots share the bounds and metrics arrays, and once
 * destroy runs, every method that calls checkNotDestroyed throws IllegalStateException.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.talbeza.bookreader.BookPageView;

import app.reader.page.DualLayerView;
import app.reader.page.PageViewHelper;
import app.reader.page.RenderListener;
import epub.cfi.EpubCfiUtil;
import app.reader.page.ViewerRef;
import constraintsolver.CommandType;
import app.reader2.GestureThrottle;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ViewerCore {

    /**
     * Number of spread slots, indexed 0 to 2; every per-slot accessor rejects indices outside that
     * range, and the pair-layout methods shift bounds between neighbouring slots.
     */
    private static final int PAGE_SPREADS_COUNT = 3;

    public final float displayDensity;
    /**
     * Holds the last raw state byte from onUpdateStates; -1 makes the first update with any
     * non-negative state recompute displayMode.
     */
    public int lastState;
    /**
     * flagBit0 through flagBit15 mirror single bits (0x01, 0x40, 0x80, 0x4000, 0x8000) of the
     * stateAlt word; all other bits of that word are dropped.
     */
    public boolean flagBit0;
    public boolean flagBit6;
    public boolean flagBit7;
    public boolean flagBit14;
    public boolean flagBit15;
    public int viewWidth;
    public int viewHeight;
    public int spreadCount = 0;
    /**
     * This and the page fields below stay at their initial values (-1 or 0) until the engine's
     * first onUpdateStates call overwrites them all at once.
     */
    public int currentPage = -1;
    public int pageOffset = 0;
    public int firstPage = -1;
    public int secondPage = -1;
    public int leftPage = -1;
    public int rightPage = -1;
    public int spreadIndex = 0;
    public int focusPage = -1;
    public int lastPage = -1;
    public int pageFlags = 0;
    public PageSpread pageSpread = PageSpread.PAGE_SPREAD_ANY;
    public PageSpread pageSpreadAlt = PageSpread.PAGE_SPREAD_ANY;

    public OpfErrorHandler opfErrorHandler;
    public NavErrorHandler navErrorHandler;

    public ViewerCommand displayTarget;
    public boolean displayAttached;

    public ViewerStateController displayCallback;

    public DisplayablePageProvider displayablePageProvider;
    /** Told of each new page-count cache (message 19); the app passes BookPageViewExtAdapter. */
    public Marker pageCountsCacheChangeListener;

    /**
     * -1 until the engine reports a count through onSearchMatchCountUpdated or onSearchFinished.
     */
    public int searchMatchCount = -1;

    /**
     * -1 until onSearchMatchFocusUpdated stores the focused match index.
     */
    public int searchMatchFocus = -1;

    /**
     * Listener sets are backed by ConcurrentHashMap, so callbacks may iterate them while other
     * threads add or remove listeners without ConcurrentModificationException.
     */
    public final Set<FrameListener> searchListeners = Collections.newSetFromMap(new ConcurrentHashMap<FrameListener, Boolean>());
    public final Set<ViewerHolder> destroyListeners = Collections.newSetFromMap(new ConcurrentHashMap<ViewerHolder, Boolean>());
    public final Set<ViewerCoreRef> selectionListeners = Collections.newSetFromMap(new ConcurrentHashMap<ViewerCoreRef, Boolean>());
    public final Set<ViewerCoreHolder> blockingTaskListeners = Collections.newSetFromMap(new ConcurrentHashMap<ViewerCoreHolder, Boolean>());
    public final Set<ViewerCoreHolder> resizeListeners = Collections.newSetFromMap(new ConcurrentHashMap<ViewerCoreHolder, Boolean>());
    public final Set<EventListener2> stateListeners = Collections.newSetFromMap(new ConcurrentHashMap<EventListener2, Boolean>());

    public int displayMode;

    /**
     * Indexed by the leading byte of each message in onHandleMessages; the constructor fills all
     * 22 slots, so a command byte outside 0..21 ends in ArrayIndexOutOfBoundsException.
     */
    public final ChunkReader[] commandHandlers = new ChunkReader[22];
    /**
     * Opaque handle passed to most natives; null means destroyed, which checkNotDestroyed,
     * detachDisplay and flushCommandBuffer test.
     */
    public byte[] nativeContext;
    /**
     * Scratch array reused by readString, grown on demand and dropped by destroy.
     */
    public byte[] stringBuffer;
    /**
     * Heap buffer collecting encoded command records until flushCommandBuffer hands them over; its
     * backing array is read directly, so it must stay a heap buffer.
     */
    public ByteBuffer commandBuffer;
    public final IdRegistry bitmapReceivers =
            new IdRegistry(9, false);

    public final IdRegistry arrayPool =
            new IdRegistry(9, false);
    public final IdRegistry pageIdTable =
            new IdRegistry(0);
    public final IdRegistry containerPool =
            new IdRegistry(9, false);
    public final ErrorHandlerDelegate opfErrorCallback =
            new ErrorHandlerDelegate(this);
    public final ErrorHandlerDelegate navErrorCallback =
            new ErrorHandlerDelegate(this);
    /**
     * Registered with the native context in the constructor; its caches field decides what
     * fetchStoredPageCountCaches returns.
     */
    public final StoredPageCountsCacheProvider pageCountsCacheProvider =
            new StoredPageCountsCacheProvider();
    /**
     * Supplies the displayable-limit and fallback pages that openContainer forwards to the engine.
     */
    public final ViewerAdapter pageLimits =
            new ViewerAdapter(3, this);
    public PageProgression bookDirection;
    /**
     * Idle MessageReader objects reused by onHandleMessages so each message batch avoids new
     * streams.
     */
    public final LinkedList messageReaderPool = new LinkedList<>();
    /**
     * Cleared command buffers whose capacity matches the current buffer; growCommandBuffer empties
     * it because those buffers become too small.
     */
    public final LinkedList bufferPool = new LinkedList<>();
    /**
     * spreadStates and spreadBounds are parallel per-slot arrays: metrics come from the engine,
     * bounds come from setSpreadBounds.
     */
    public final SpreadMetrics[] spreadStates = new SpreadMetrics[PAGE_SPREADS_COUNT];
    public final Rect[] spreadBounds = new Rect[PAGE_SPREADS_COUNT];

    public final Handler mainHandler =
            new Handler(Looper.getMainLooper());

    public final ViewItemRegistry selectionCallback = new ViewItemRegistry(this);

    /**
     * At construction the pool is empty and no buffer exists yet, so this always allocates a
     * 1024-byte heap buffer (array() is used on it, which direct buffers do not support everywhere).
     */
    public ViewerCore(Context context) {
        // The pool-or-allocate choice mirrors flushCommandBuffer, so buffer acquisition follows
        // one rule everywhere.
        ByteBuffer commandBuffer;
        if (!this.bufferPool.isEmpty()) {
            commandBuffer = (ByteBuffer) this.bufferPool.pop();
        } else {
            commandBuffer = ByteBuffer.allocate(
                    this.commandBuffer == null ? 1024 : this.commandBuffer.capacity());
        }

        this.commandBuffer = commandBuffer;
        this.stringBuffer = new byte[64];
        this.displayTarget = null;
        this.displayCallback = null;
        Mars.initialize(context);
        this.displayMode = 1;
        this.lastState = -1;
        for (int i = 0; i < PAGE_SPREADS_COUNT; ++i) {
            SpreadMetrics spreadState = new SpreadMetrics();
            // Start each slot at neutral scale 1.0 with zero fitting size and no fitting flags, so
            // getters give sane values before the first state update.
            spreadState.currentScaleFactor = 1.0f;
            spreadState.currentReflowableScaleFactor = 0.0f;
            spreadState.fittingScaleFactor = 1.0f;
            spreadState.fittingWidth = 0;
            spreadState.fittingHeight = 0;
            spreadState.fittingSpread = 0;
            this.spreadStates[i] = spreadState;
            this.spreadBounds[i] = new Rect(0, 0, 0, 0);
        }

        // Density is read before the native context exists because nativeCreateContext needs it.
        this.displayDensity = context.getResources().getDisplayMetrics().density;
        this.nativeContext = this.nativeCreateContext(displayDensity);
        if (this.nativeContext == null) {
            throw new RuntimeException("Failed to create native context.");
        }
        // Each slot index equals the command byte that selects it; MessageHandler gets its own
        // code, which need not match the slot (slot 4 gets 1, slot 10 gets 0).
        this.commandHandlers[0] = new SimpleHandler(1);
        this.commandHandlers[1] = new MessageHandler(this, 2);
        this.commandHandlers[2] = new MessageHandler(this, 5);
        this.commandHandlers[3] = new MessageHandler(this, 6);
        this.commandHandlers[4] = new MessageHandler(this, 1);
        this.commandHandlers[5] = new MessageHandler(this, 3);
        this.commandHandlers[6] = new MessageHandler(this, 16);
        this.commandHandlers[13] = new MessageHandler(this, 4);
        this.commandHandlers[7] = new MessageHandler(this, 14);
        this.commandHandlers[8] = new MessageHandler(this, 18);
        this.commandHandlers[10] = new MessageHandler(this, 0);
        this.commandHandlers[11] = new MessageHandler(this, 17);
        this.commandHandlers[9] = new MessageHandler(this, 13);
        this.commandHandlers[12] = new MessageHandler(this, 9);
        this.commandHandlers[14] = new MessageHandler(this, 7);
        this.commandHandlers[15] = new SimpleHandler(2);
        this.commandHandlers[16] = new MessageHandler(this, 11);
        this.commandHandlers[17] = new MessageHandler(this, 8);
        this.commandHandlers[18] = new MessageHandler(this, 12);
        this.commandHandlers[19] = new MessageHandler(this, 19);
        this.commandHandlers[20] = new MessageHandler(this, 15);
        this.commandHandlers[21] = new MessageHandler(this, 10);
        // Callbacks are registered only after the native context and all message handlers exist,
        // so anything the engine sends back can already be dispatched.
        this.nativeSetOpfErrorHandler(this.nativeContext, opfErrorCallback);
        this.nativeSetNavErrorHandler(this.nativeContext, navErrorCallback);
        this.nativeSetPageCountsCacheProvider(this.nativeContext, pageCountsCacheProvider);
    }

    /**
     * These static helpers take the core explicitly and forward to the natives without
     * checkNotDestroyed, so they rely on the caller to use a live core.
     */
    public static void destroyCompositor(ViewerCore core, byte[] compositorId) {
        core.nativeDestroyCompositor(compositorId);
    }

    public static void attachSpreadToCompositor(ViewerCore core, byte[] compositorId, byte[] spreadId,
                                                int slotIndex) {
        core.nativeAttachSpreadToCompositor(compositorId, spreadId, slotIndex);
    }

    public static void bindCompositorAsTexture(ViewerCore core, byte[] glViewId, byte[] compositorId) {
        core.nativeBindCompositorAsTexture(glViewId, compositorId);
    }

    public static void setCompositorListener(ViewerCore core, byte[] glViewId, byte[] compositorId,
                                             ViewerAdapter listener) {
        core.nativeSetCompositorListener(glViewId, compositorId, listener);
    }

    public static byte[] createIndexArray(ViewerCore core, byte[] glViewId, int length) {
        return core.nativeCreateIndexArray(glViewId, length);
    }

    public static void destroyIndexArray(ViewerCore core, byte[] indexArrayId) {
        core.nativeDestroyIndexArray(indexArrayId);
    }

    public static void updateIndexArray(ViewerCore core, byte[] indexArrayId, byte[] glViewId,
                                        ByteBuffer buffer) {
        core.nativeUpdateIndexArray(indexArrayId, glViewId, buffer);
    }

    public static void bindIndexArray(ViewerCore core, byte[] indexArrayId, byte[] glViewId) {
        core.nativeBindIndexArray(indexArrayId, glViewId);
    }

    public static byte[] createVertexArray(ViewerCore core, byte[] glViewId, int length) {
        return core.nativeCreateVertexArray(glViewId, length);
    }

    public static void destroyVertexArray(ViewerCore core, byte[] vertexArrayId) {
        core.nativeDestroyVertexArray(vertexArrayId);
    }

    public static void updateVertexArray(ViewerCore core, byte[] vertexArrayId, byte[] glViewId,
                                         ByteBuffer buffer) {
        core.nativeUpdateVertexArray(vertexArrayId, glViewId, buffer);
    }

    public static void bindVertexArray(ViewerCore core, byte[] vertexArrayId, byte[] glViewId) {
        core.nativeBindVertexArray(vertexArrayId, glViewId);
    }

    /**
     * Writes a 6-byte record: marker byte 1, the command byte, then the int value big-endian; on
     * overflow the buffer grows and the whole record is rewritten from its start position.
     */
    public static void putIntCommand(ViewerCore core, byte command, int value) {
        int position = core.commandBuffer.position();
        while (true) {
            try {
                core.commandBuffer.put((byte) 1);
                core.commandBuffer.put(command);
                core.commandBuffer.putInt(value);
                return;
            } catch (BufferOverflowException ignored) {
                // growCommandBuffer keeps only bytes before position, which drops the partly
                // written record so the retry does not duplicate it. Example: capacity 1024,
                // position 1020, putInt fails with 2 bytes left; the new 2048-byte buffer resumes
                // at 1020.
                core.growCommandBuffer(position);
            }
        }
    }

    public static byte[] createCompositor(ViewerCore core, byte[] glViewId, boolean flag) {
        return core.nativeCreateCompositor(glViewId, flag);
    }

    /**
     * Returns the fitting scale last reported for the slot by onUpdateStates, not a live native
     * value.
     */
    public final float getSpreadScale(int spreadIndex) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        return this.spreadStates[spreadIndex].fittingScaleFactor;
    }

    public final boolean isSpreadFlag4(int spreadIndex) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        // Tests bit value 4 of the slot's fitting flags, as reported by the engine.
        return (this.spreadStates[spreadIndex].fittingSpread & 4) != 0;
    }

    public final int getSpreadAlignment(int spreadIndex) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        // Bits 4 to 6 of the fitting flags; for example flags 0x35 give (0x35 >> 4) & 7 = 3.
        return (this.spreadStates[spreadIndex].fittingSpread >> 4) & 7;
    }

    public final boolean isSpreadFlag8(int spreadIndex) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        // Tests bit value 8 of the same flag word.
        return (this.spreadStates[spreadIndex].fittingSpread & 8) != 0;
    }

    public final boolean isRightToLeft() {
        this.checkNotDestroyed();
        // bookDirection is only ever compared here; while it is null this returns false.
        return this.bookDirection == PageProgression.RIGHT_TO_LEFT;
    }

    public final PageSize getScaledSize(int spreadIndex, float scale, int width, int height) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        // low 32 bits hold the width, high 32 bits the height
        long packedSize = this.nativeGetSizeByScaling(this.nativeContext, spreadIndex, scale);
        // A zero answer for slots 0 and 2 falls back to scaling the given size, truncated toward
        // zero: width 1000, height 1500, scale 0.5 give 500 x 750. Slot 1 keeps the zero and
        // returns 0 x 0.
        if (packedSize == 0L && spreadIndex != 1) {
            return new PageSize((int) (width * scale), (int) (height * scale));
        }
        // Example: packed value (600L << 32) | 800 yields width 800 and height 600.
        return new PageSize((int) packedSize, (int) (packedSize >> 32));
    }

    public final void openContainer(FileProvider provider, int nativePagination,
                                    int rootContainerId, int pageIndex) {
        this.checkNotDestroyed();
        // The fourth native argument is fixed at 0 here; the page limits are sampled at call time
        // from pageLimits.
        this.nativeOpenContainerViaApi(this.nativeContext, provider, nativePagination, 0,
                rootContainerId, pageIndex, this.pageLimits.getDisplayableLimitPage(),
                this.pageLimits.getFallbackPage());
    }

    public final void runOnMainThread(Runnable callback) {
        // Handler.post always queues, so the task runs on a later main-loop turn even when this is
        // called from the main thread.
        Runnable wrappedTask = new ViewerTask(this, 2, callback);
        mainHandler.post(wrappedTask);
    }

    public final String readString(DataInput input) throws IOException {
        // The length prefix is an unsigned 16-bit count of UTF-8 bytes (0 to 65535), unlike
        // putString, which writes a 4-byte length.
        int length = input.readUnsignedShort();
        if (this.stringBuffer.length < length) {
            // Grows to twice the needed size so slightly longer strings later reuse it: a 100-byte
            // string with a 64-byte buffer allocates 200 bytes.
            this.stringBuffer = new byte[length * 2];
        }
        input.readFully(this.stringBuffer, 0, length);
        // The String constructor copies the bytes, so reusing stringBuffer afterwards does not
        // alter the result.
        return new String(this.stringBuffer, 0, length, StandardCharsets.UTF_8);
    }

    public final void showPage(int pageIndex, ViewerRef bookReader) {
        this.checkNotDestroyed();
        // The reader is stored under an int id, because only that id crosses into native code; the
        // engine refers back to the reader through it.
        int bookReaderId = this.pageIdTable.put(bookReader);
        this.nativeShowPage(this.nativeContext, bookReaderId, pageIndex);
    }

    public final void capturePage(int pageIndex, int viewWidth, int viewHeight,
                                  BitmapReceiver receiver) {
        this.checkNotDestroyed();

        assertMainThread();
        this.checkNotDestroyed();
        // spreadCount comes from the latest onUpdateStates; a negative count is treated as zero,
        // and zero means no spreads are loaded yet.
        int localSpreadCount = this.spreadCount <= 0 ? 0 : this.spreadCount;
        if (localSpreadCount == 0) {
            throw new IllegalStateException();
        }
        // pageIndex is checked against spreadCount, so with three spreads only 0, 1 and 2 pass; a
        // zero or negative capture size is rejected too.
        if (pageIndex < 0 || localSpreadCount <= pageIndex || viewWidth <= 0 || viewHeight <= 0) {
            throw new IllegalArgumentException();
        }
        this.nativeCapturePage(this.nativeContext, pageIndex, viewWidth, viewHeight,
                receiver);
    }

    /**
     * Runs on the main thread only and does not call checkNotDestroyed; unload calls it once per
     * slot.
     */
    public final void detachSpread(int slotIndex) {
        assertMainThread();
        if (slotIndex < 0 || PAGE_SPREADS_COUNT <= slotIndex) {
            throw new IllegalArgumentException();
        }

        this.nativeDetachSpreadFromCompositor(this.nativeContext, slotIndex);
    }

    /**
     * Appends the single-byte record 3 without handing anything to the engine; delivery still
     * waits for flushCommandBuffer. After destroy the buffer is null and this quietly does
     * nothing.
     */
    public final void sendFlush() {
        if (this.commandBuffer == null) {
            return;
        }
        int position = this.commandBuffer.position();
        while (true) {
            try {
                this.commandBuffer.put((byte) 3);
                break;
            } catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    public final void setChromiumParams(MarsInitParams params) {
        this.nativeSetChromiumParams(params);
    }

    /**
     * Same 6-byte layout as putIntCommand with command byte 7, but this one first checks that the
     * core is alive.
     */
    public final void sendPageSwitch(int pageIndex) {
        this.checkNotDestroyed();
        int position = this.commandBuffer.position();
        while (true) {
            try {
                this.commandBuffer.put((byte) 1);
                this.commandBuffer.put((byte) 7);
                this.commandBuffer.putInt(pageIndex);
                break;
            } catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    public final void sendCommandWithFlags(byte command, int flags) {
        this.checkNotDestroyed();
        // moves the top byte to the bottom and shifts the other three bytes up
        int byte0 = (flags & 0xFF) << 8;
        int byte1 = ((flags >> 8) & 0xFF) << 16;
        int byte2 = ((flags >> 16) & 0xFF) << 24;
        // Example: flags 0x11223344 become 0x22334411, written big-endian as 22 33 44 11.
        int byte3 = flags >>> 24;
        int reversedFlags = byte0 | (byte2 | byte1) | byte3;
        int position = this.commandBuffer.position();
        while (true) {
            try {
                // Unlike putIntCommand there is no leading marker byte: the record is the command
                // byte plus the rotated int, 5 bytes in all.
                this.commandBuffer.put(command);
                this.commandBuffer.putInt(reversedFlags);
                break;
            }
            catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    public final void sendLabeledCommand(int labelType, String label) {
        this.checkNotDestroyed();
        // Stores labelType minus one in a byte, so 1 becomes 0 and 0 wraps to 0xFF.
        byte label1 = (byte) ((labelType - 1) & 0xFF);
        int position = this.commandBuffer.position();
        while (true) {
            try {
                this.commandBuffer.put((byte) 23);
                this.commandBuffer.put(label1);
                // putString writes a 4-byte UTF-8 byte length and then the bytes; a null label
                // encodes as length 0.
                putString(this.commandBuffer, label);
                break;
            } catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    public final void setLeftPairLayout() {
        this.checkNotDestroyed();

        {
            // Slot 1 is copied into slot 0 before slot 1 is overwritten from slot 2; reversing
            // these steps would give slot 0 the bounds of slot 2. Each call also queues its own
            // bounds record.
            Rect spreadBound = this.spreadBounds[1];
            this.setSpreadBounds(0, spreadBound.left, spreadBound.top,
                    spreadBound.right, spreadBound.bottom);
        }
        {
            Rect spreadBound = this.spreadBounds[2];
            this.setSpreadBounds(1, spreadBound.left, spreadBound.top,
                    spreadBound.right, spreadBound.bottom);
        }

        // Slot 2 becomes empty; the pair shift ends with the single-byte record 22, queued after
        // the three bounds records.
        this.setSpreadBounds(2, 0, 0, 0, 0);

        int position = commandBuffer.position();
        while (true) {
            try {
                commandBuffer.put((byte) 22);
                break;
            } catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    public final void setRightPairLayout() {
        this.checkNotDestroyed();

        {
            // Mirror of setLeftPairLayout: slot 1 moves to slot 2 first, then slot 0 to slot 1, so
            // no bounds are lost before they are read.
            Rect spreadBound = this.spreadBounds[1];
            this.setSpreadBounds(2, spreadBound.left, spreadBound.top,
                    spreadBound.right, spreadBound.bottom);
        }
        {
            Rect spreadBound = this.spreadBounds[0];
            this.setSpreadBounds(1, spreadBound.left, spreadBound.top,
                    spreadBound.right, spreadBound.bottom);
        }

        // Slot 0 is emptied and the shift ends with record byte 21.
        this.setSpreadBounds(0, 0, 0, 0, 0);

        int position = commandBuffer.position();
        while (true) {
            try {
                commandBuffer.put((byte) 21);
                break;
            } catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    /**
     * Record layout: command byte, a byte that is 1 for a concrete alignment and 0 for AUTO, then the
     * alignment value as an int.
     */
    public final void sendCommandWithSpread(byte command, Alignment spread) {
        this.checkNotDestroyed();
        // The AUTO/concrete marker byte precedes the int value, so the record is 6 bytes.
        int isRightPage = spread.concrete ? 1 : 0;
        int position = this.commandBuffer.position();
        while (true) {
            try {
                this.commandBuffer.put(command);
                this.commandBuffer.put((byte) isRightPage);
                this.commandBuffer.putInt(spread.toValue());
                break;
            } catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }

    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onUpdateStates(
            byte state, int stateAlt,
            int viewWidth, int viewHeight, int spreadCount, int pageIndex,
            int pageOffset, int firstPage, int secondPage, int pageSpread,
            int pageSpreadAlt, int leftPage, int rightPage, int spreadIndex,
            int focusPage, int lastPage, int pageFlags,
            float spread0Scale, float spread0Opt1, float spread0Opt2,
            int spread0Width, int spread0Height, int spread0Flags,
            float spread1Scale, float spread1Opt1, float spread1Opt2,
            int spread1Width, int spread1Height, int spread1Flags,
            float spread2Scale, float spread2Opt1, float spread2Opt2,
            int spread2Width, int spread2Height, int spread2Flags) {
        // displayMode is recomputed only when the raw state byte changes, which saves a lookup on
        // the frequent updates that keep the same state.
        if (this.lastState != state) {
            this.lastState = state;
            this.displayMode = CommandType.values(6)[state];
        }

        this.flagBit0 = (stateAlt & 0x01) != 0;
        this.flagBit6 = (stateAlt & 0x40) != 0;
        this.flagBit7 = (stateAlt & 0x80) != 0;
        this.flagBit14 = (stateAlt & 0x4000) != 0;
        this.flagBit15 = (stateAlt & 0x8000) != 0;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.spreadCount = spreadCount;
        this.currentPage = pageIndex;
        this.pageOffset = pageOffset;
        this.firstPage = firstPage;
        this.secondPage = secondPage;
        this.leftPage = leftPage;
        this.rightPage = rightPage;
        this.spreadIndex = spreadIndex;
        this.focusPage = focusPage;
        this.lastPage = lastPage;
        this.pageFlags = pageFlags;
        // Both spread values are enum ordinals; an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException before the metrics are updated.
        this.pageSpread = PageSpread.values()[pageSpread];
        this.pageSpreadAlt = PageSpread.values()[pageSpreadAlt];

        // Must be computed before the metrics below are overwritten, since it compares the new
        // flags with the stored ones.
        boolean fittingSpreadChanged =
                (spread0Flags != this.spreadStates[0].fittingSpread ||
                        spread1Flags != this.spreadStates[1].fittingSpread ||
                        spread2Flags != this.spreadStates[2].fittingSpread);
        {
            SpreadMetrics spreadMetrics = this.spreadStates[0];
            spreadMetrics.currentScaleFactor = spread0Scale;
            spreadMetrics.currentReflowableScaleFactor = spread0Opt1;
            spreadMetrics.fittingScaleFactor = spread0Opt2;
            spreadMetrics.fittingWidth = spread0Width;
            spreadMetrics.fittingHeight = spread0Height;
            spreadMetrics.fittingSpread = spread0Flags;

            spreadMetrics = this.spreadStates[1];
            spreadMetrics.currentScaleFactor = spread1Scale;
            spreadMetrics.currentReflowableScaleFactor = spread1Opt1;
            spreadMetrics.fittingScaleFactor = spread1Opt2;
            spreadMetrics.fittingWidth = spread1Width;
            spreadMetrics.fittingHeight = spread1Height;
            spreadMetrics.fittingSpread = spread1Flags;

            spreadMetrics = this.spreadStates[2];
            spreadMetrics.currentScaleFactor = spread2Scale;
            spreadMetrics.currentReflowableScaleFactor = spread2Opt1;
            spreadMetrics.fittingScaleFactor = spread2Opt2;
            spreadMetrics.fittingWidth = spread2Width;
            spreadMetrics.fittingHeight = spread2Height;
            spreadMetrics.fittingSpread = spread2Flags;
        }

        for (FrameListener listener : this.searchListeners) {
            listener.applyStateChange();
            // Every listener gets applyStateChange, but refreshLayout only when some slot's
            // fitting flags changed; scale or size changes alone do not trigger it.
            if (fittingSpreadChanged) {
                listener.refreshLayout();
            }

        }
    }

    public static void assertMainThread() {
        // A thread without a Looper gets null from myLooper and fails this check too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread.");
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private int onAttemptToRender() {
        // Returns 0 when the renderer draws immediately and 1 otherwise; displayCallback must be
        // set before the engine asks.
        return this.displayCallback.core.renderer.immediate ? 0 : 1;
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onFinishBlockingTask() {
        // Blocking work forces an immediate render, while the non-blocking variant below only
        // schedules one; both notify the same blockingTaskListeners set.
        for (ViewerCoreHolder listener : this.blockingTaskListeners) {
            listener.core.renderer.renderNow();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onFinishNonBlockingTask() {
        for (ViewerCoreHolder listener : this.blockingTaskListeners) {
            listener.core.renderer.renderLater();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onLoadAdjacentSpread() {
        // Loading a neighbour spread only schedules a render for resize listeners;
        // onFinishResizeImmediately renders them at once.
        for (ViewerCoreHolder listener : this.resizeListeners) {
            listener.core.renderer.renderLater();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onFinishResizeImmediately() {
        for (ViewerCoreHolder listener : this.resizeListeners) {
            listener.core.renderer.renderNow();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onSearchMatchFocusUpdated(int matchIndex, int focusIndex) {
        // Only the focus index is kept; listeners read it back after onPageChanged.
        this.searchMatchFocus = focusIndex;
        for (FrameListener listener : this.searchListeners) {
            listener.onPageChanged();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onSearchMatchCountUpdated(int count) {
        this.searchMatchCount = count;
        for (FrameListener listener : this.searchListeners) {
            listener.getClass();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onSearchFinished(int count) {
        // The final count replaces any interim value stored by onSearchMatchCountUpdated.
        this.searchMatchCount = count;
        for (FrameListener listener : this.searchListeners) {
            listener.onSearchFinished();
        }
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onSearchReachedToEnd() {
        for (FrameListener listener : this.searchListeners) {
            listener.abortSearch();
        }
    }

    /**
     * Writes no command byte of its own: the payload is action index and pointer count, then per
     * pointer its id plus x, y and size floats, 16 bytes each. Two pointers take 8 + 32 = 40
     * bytes.
     */
    public final void putTouchEvent(MotionEvent event) {
        int eventPointerCount = event.getPointerCount();
        int eventActionIndex = event.getActionIndex();
        this.commandBuffer.putInt(eventActionIndex);
        this.commandBuffer.putInt(eventPointerCount);
        for (int pointerIndex = 0; pointerIndex < eventPointerCount; ++pointerIndex) {
            this.commandBuffer.putInt(event.getPointerId(pointerIndex));
            this.commandBuffer.putFloat(event.getX(pointerIndex));
            this.commandBuffer.putFloat(event.getY(pointerIndex));
            this.commandBuffer.putFloat(event.getSize(pointerIndex));
        }

    }

    public final int getSpreadWidth(int spreadIndex) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        // Read from the locally cached bounds, so it reflects the last setSpreadBounds call rather
        // than a native query.
        return this.spreadBounds[spreadIndex].width();
    }

    public final void sendSpreads(ArrayList<NamedResource> spreads) {
        this.checkNotDestroyed();
        int position = this.commandBuffer.position();
        while (true) {
            try {
                // Record 55, an int count, then per spread a name string, a path string, marker
                // byte 1 and the resource int. One spread with name "a" and path "b/c" adds 4+1 +
                // 4+3 + 1 + 4 = 17 bytes to the 5-byte header.
                this.commandBuffer.put((byte) 55);
                this.commandBuffer.putInt(spreads.size());
                for (NamedResource spread : spreads) {
                    putString(this.commandBuffer, spread.name);
                    putString(this.commandBuffer, spread.path);
                    this.commandBuffer.put((byte) 1);
                    this.commandBuffer.putInt(spread.resource.value());
                }

                break;
            } catch (BufferOverflowException ignored) {
                // The whole list is rewritten from its start after growing; a long list may double
                // the buffer several times before it fits.
                this.growCommandBuffer(position);
            }
        }
    }

    public final void setViewerClient(VideoPosterProvider viewerClient) {
        this.nativeSetViewerClient(this.nativeContext, viewerClient);
    }

    /**
     * The length counts UTF-8 bytes, not characters: "é" is written as length 2 plus two bytes.
     * Null and an empty string both encode as length 0.
     */
    public static void putString(ByteBuffer buffer, String string) {
        if (string == null) {
            buffer.putInt(0);
            return;
        }
        byte[] valueAsBytes = string.getBytes(StandardCharsets.UTF_8);
        buffer.putInt(valueAsBytes.length);
        buffer.put(valueAsBytes);
    }

    public final void growCommandBuffer(int position) {
        // Always doubles: 1024 to 2048 to 4096. The write cursor of the new buffer ends at
        // position, ready for the record to be retried.
        ByteBuffer newBuffer = ByteBuffer.allocate(this.commandBuffer.capacity() * 2);
        newBuffer.put(this.commandBuffer.array(), this.commandBuffer.arrayOffset(), position);
        this.commandBuffer = newBuffer;
        // Pooled buffers keep the old, smaller capacity, so they are discarded instead of being
        // handed out later.
        this.bufferPool.clear();
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onGenerateBitmap(int id, Object bitmap) {
        // The id is the one under which the receiver was registered in bitmapReceivers; no
        // receiver for it is treated as a broken protocol.
        BitmapReceiver receiver = (BitmapReceiver) this.bitmapReceivers.take(id);
        if (receiver == null) {
            throw new IllegalStateException();
        }

        receiver.onBitmapCreated((Bitmap) bitmap);
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onHandleMessages(byte[] bytecode) {
        MessageReader reader;
        if (this.messageReaderPool.isEmpty()) {
            reader = new MessageReader();
            reader.bytes = new byte[64];
            reader.byteStream = new ByteArrayInputStream(reader.bytes);
            reader.dataStream = new DataInputStream(reader.byteStream);
        } else {
            reader = (MessageReader) this.messageReaderPool.pop();
        }

        // Grows to twice the payload size: a 100-byte batch with a 64-byte reader gets a 200-byte
        // array and new streams over it.
        if (reader.bytes.length < bytecode.length) {
            reader.bytes = new byte[bytecode.length * 2];
            reader.byteStream = new ByteArrayInputStream(reader.bytes);
            reader.dataStream = new DataInputStream(reader.byteStream);
        }

        System.arraycopy(bytecode, 0, reader.bytes, 0, bytecode.length);
        // The stream spans the whole reader array, not only the payload, so the loop ends only
        // when a handler's readFrom returns false; every batch must end with such a record.
        DataInputStream input = reader.dataStream;
        boolean continueReading;
        try {
            // Dispatch holds the core's monitor, so handlers run one batch at a time even if the
            // engine calls from several threads.
            synchronized (this) {
                do {
                    byte commandType = input.readByte();
                    ChunkReader handler = this.commandHandlers[commandType];
                    continueReading = handler.readFrom(input);
                } while (continueReading);
            }
        } catch (IOException e) {
            // On an IOException the reader is not returned to the pool, and the failure surfaces
            // as an unchecked exception in the native caller.
            throw new RuntimeException(e);
        }

        // reset rewinds the ByteArrayInputStream to its mark, which is offset 0 here, so the next
        // batch reads from the start.
        reader.byteStream.reset();
        this.messageReaderPool.push(reader);
    }

    @UsedByNative
    @SuppressWarnings("UnusedDeclaration")
    private void onSelectionBoundsChanged(
            String selectionId, int selectionType, int startIndex,
            int startLeft, int startTop, int startRight, int startBottom, int endIndex,
            int endLeft, int endTop, int endRight, int endBottom,
            int startSelectionType, int endSelectionType,
            boolean forward, int selectionFlag, byte[] regionBytecode) {

        // Each region record is 36 bytes; trailing bytes that do not fill a record are ignored. An
        // 80-byte array gives 2 regions.
        final int regionCount = regionBytecode.length / 36;
        ArrayList regions = new ArrayList<>(regionCount);
        SelectionTag selection;
        // Selection type 0 yields the NONE tag and no regions are parsed; any other type builds
        // start and end tags plus a PageCallback wrapped in a tag of type 2.
        if (selectionType == 0) {
            selection = SelectionTag.NONE;
        } else {
            Rect startRect = new Rect(startLeft, startTop, startRight, startBottom);
            Rect endRect = new Rect(endLeft, endTop, endRight, endBottom);
            int startType = CommandType.values(3)[startSelectionType];
            int endType = CommandType.values(3)[endSelectionType];
            SelectionTag startSelection = new SelectionTag(startType, startRect);
            SelectionTag endSelection = new SelectionTag(endType, endRect);
            PageCallback pageCallback = new PageCallback(
                    startSelection, endSelection, forward);
            selection = new SelectionTag(2, pageCallback);
            ByteArrayInputStream stream = new ByteArrayInputStream(regionBytecode);
            try {
                for (int i = 0; i < regionCount; ++i) {
                    regions.add(RegionReader.read(stream));
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        PageCallback pageCallback = (PageCallback) selection.value;
        listeners:
        for (ViewerCoreRef listener : this.selectionListeners) {
            // selectionFlag picks the branch below together with the tag type: type 1 hides a
            // shown selection, end type 2 clears, end type 3 repositions or asks the engine, and
            // otherwise type 2 shows a new selection.
            int selectionEndType = CommandType.values(3)[selectionFlag];
            PagedSurfaceView pagedView = listener.core;
            SelectionHandleController selectionController = pagedView.selectionState;
            int selectionKind = selection.type;

            if (selectionKind == 1) {
                // Hiding happens only when the controller is not in mode 2, is shown, and still
                // holds text; the text is read before being nulled because it is needed for the
                // listener step.
                if (selectionController.mode != 2 && selectionController.shown) {
                    String previousSelectionText = selectionController.text;
                    if (previousSelectionText != null) {
                        selectionController.selection = null;
                        SelectionHandleController.checkUiThread();
                        ActionHandler pageHolder = selectionController.pageHolder;
                        selectionController.shown = false;
                        if (pageHolder != null) {
                            BookPageView bookPageView = ((PageViewHelper) pageHolder).view;
                            bookPageView.selectionRects = null;
                            RenderListener listener2 = bookPageView.selectionListener;
                            if (listener2 != null) {
                                EpubCfiUtil.splitCfi(previousSelectionText).size();
                                GestureThrottle eventListener = (GestureThrottle) listener2;
                                // Hides the viewer's content container and stamps the time on the
                                // gesture throttle.
                                eventListener.viewer.contentContainer.setVisibility(View.INVISIBLE);
                                eventListener.lastTimestamp = System.currentTimeMillis();
                            }

                            // Dropping both overlay handles and invalidating redraws the page
                            // without selection handles.
                            DualLayerView dualLayerView = bookPageView.selectionOverlay;
                            dualLayerView.underlayHandle = null;
                            dualLayerView.overlayHandle = null;
                            dualLayerView.invalidate();
                            bookPageView.alertDialogBuilder = null;
                            bookPageView.secondAlertDialogBuilder = null;
                        }

                        selectionController.text = null;
                    }
                }
            } else if (selectionEndType == 2) {
                pagedView.clearSelection();
            } else if (selectionEndType == 3) {
                SelectionBounds currentSelection = selectionController.selection;
                // With no selection yet, the engine is asked directly: record 38 carries 0 when
                // the start rectangle is empty (zero or negative width or height) and 1 otherwise.
                if (currentSelection == null) {
                    if (selectionKind != 2 || pageCallback == null) {
                        throw new IllegalStateException();
                    }
                    SelectionTag pageCallbackTag = (SelectionTag) pageCallback.start;
                    int emptyRectFlag = new Rect((Rect) pageCallbackTag.value).isEmpty() ? 1 : 2;
                    ViewerCore core = pagedView.core;
                    core.checkNotDestroyed();
                    int position = core.commandBuffer.position();
                    while (true) {
                        try {
                            core.commandBuffer.put((byte) 38);
                            core.commandBuffer.put(emptyRectFlag == 1 ? (byte) 0 : (byte) 1);
                        } catch (BufferOverflowException ignored) {
                            core.growCommandBuffer(position);
                            continue;
                        }
                        // The request is flushed at once and this listener is finished; the retry
                        // loop above repeats the two bytes only after an overflow.
                        core.flushCommandBuffer();
                        continue listeners;
                    }
                }
                RectF object = currentSelection.startRect;
                RectF object_0 = currentSelection.endRect;
                // An existing selection is moved by passing the centres of its start and end
                // rectangles.
                pagedView.setSelectionRect(object.centerX(), object.centerY(),
                        object_0.centerX(), object_0.centerY());
            } else if (selectionKind == 2) {
                if (selectionKind != 2 || pageCallback == null) {
                    throw new IllegalStateException();
                }
                SelectionTag pageCallbackTag = (SelectionTag) pageCallback.start;
                SelectionTag pageCallbackTag_0 = (SelectionTag) pageCallback.end;
                Rect tagRect = new Rect((Rect) pageCallbackTag.value);
                Rect otherTagRect = new Rect((Rect) pageCallbackTag_0.value);
                int otherTagRectHeight = otherTagRect.bottom - otherTagRect.top;
                int otherTagRectWidth = otherTagRect.right - otherTagRect.left;
                // The end rectangle's shape decides the nudge direction: wider than tall moves
                // both rectangles up by 1, otherwise left by 1. End rect (0,0,10,40) is taller, so
                // both shift x by -1.
                if (otherTagRectHeight < otherTagRectWidth) {
                    tagRect.offset(0, -1);
                    otherTagRect.offset(0, -1);
                } else {
                    tagRect.offset(-1, 0);
                    otherTagRect.offset(-1, 0);
                }

                selectionController.show(
                        selectionId, new SelectionBounds(
                                new RectF(tagRect), new RectF(otherTagRect),
                                pageCallbackTag.type, pageCallbackTag_0.type,
                                pageCallback.forward, regions));
            }
        }

    }

    public final Rect getSpreadBounds(int spreadIndex) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        // Returns a copy so callers cannot change the cached bounds without queuing a bounds
        // record.
        return new Rect(this.spreadBounds[spreadIndex]);
    }

    public final void setSpreadBounds(int spreadIndex, int left, int top, int right, int bottom) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }

        Rect boundsForIndex = this.spreadBounds[spreadIndex];
        // The local copy is updated before the record is queued, so getSpreadBounds already sees
        // the new value before any flush.
        boundsForIndex.set(left, top, right, bottom);

        int position = this.commandBuffer.position();
        while (true) {
            try {
                // Record layout: byte 18, the slot as a byte, then left, top, right and bottom
                // ints, 18 bytes in all.
                this.commandBuffer.put((byte) 18);
                this.commandBuffer.put((byte) spreadIndex);
                this.commandBuffer.putInt(left);
                this.commandBuffer.putInt(top);
                this.commandBuffer.putInt(right);
                this.commandBuffer.putInt(bottom);
                break;
            }
            catch (BufferOverflowException ignored) {
                this.growCommandBuffer(position);
            }
        }
    }

    public final void offsetSpreadBounds(int spreadIndex, int offsetX, int offsetY) {
        this.checkNotDestroyed();
        if (spreadIndex < 0 || PAGE_SPREADS_COUNT <= spreadIndex) {
            throw new IllegalArgumentException();
        }
        Rect bounds = this.spreadBounds[spreadIndex];
        // Example: bounds (0,0,100,200) offset by (10,-5) become (10,-5,110,195) and a new bounds
        // record is queued.
        this.setSpreadBounds(
                spreadIndex,
                bounds.left + offsetX,
                bounds.top + offsetY,
                bounds.right + offsetX,
                bounds.bottom + offsetY);
    }

    public final void destroy() {
        // A second destroy throws, because the context is already null.
        this.checkNotDestroyed();
        // The display is detached while the native context is still valid, since detachDisplay
        // returns early once the context is null.
        if (this.displayAttached) {
            this.detachDisplay();
        }
        this.nativeDestroyContext(this.nativeContext);
        this.nativeContext = null;
        this.stringBuffer = null;
        // Commands still in the buffer are dropped rather than flushed.
        this.commandBuffer = null;
        this.bufferPool.clear();
        this.selectionListeners.clear();
        this.destroyListeners.clear();
        this.searchListeners.clear();
        this.blockingTaskListeners.clear();
        this.resizeListeners.clear();
    }

    public final void detachDisplay() {
        if (nativeContext == null) {
            return;
        }
        // Releases the callback only when both callback and target are set, the same condition
        // under which attachDisplay initialized it.
        if (this.displayCallback != null && this.displayTarget != null) {
            this.displayCallback.release();
        }
        this.nativeDetachDisplay(this.nativeContext);
        this.displayAttached = false;
        this.displayTarget = null;
    }

    /**
     * Detaches the spreads of the open book from the compositors.
     */
    public final void unload() {
        // Each detach must run on the main thread, so unload must be called there too.
        for (int slot = 0; slot < PAGE_SPREADS_COUNT; slot++) {
            this.detachSpread(slot);
        }
    }

    public final void checkNotDestroyed() {
        if (this.nativeContext == null) {
            throw new IllegalStateException("Already destroyed.");
        }
    }

    public final void flushCommandBuffer() {
        // After destroy this is a no-op, so nothing reaches the engine.
        if (this.nativeContext == null) {
            return;
        }
        ByteBuffer oldCommandBuffer = this.commandBuffer;
        ByteBuffer newCommandBuffer;
        // A fresh buffer is swapped in before the native call, so records written during the call
        // land in the new buffer.
        if (!this.bufferPool.isEmpty()) {
            newCommandBuffer = (ByteBuffer) this.bufferPool.pop();
        } else {
            newCommandBuffer = ByteBuffer.allocate(
                    this.commandBuffer == null ? 1024 : this.commandBuffer.capacity());
        }
        this.commandBuffer = newCommandBuffer;

        // Only the bytes written so far (offset arrayOffset, length position) are handed to the
        // engine.
        this.nativeLoadBytecode(
                this.nativeContext, oldCommandBuffer.array(), oldCommandBuffer.arrayOffset(),
                oldCommandBuffer.position());

        oldCommandBuffer.clear();
        // The old buffer goes back to the pool only if it matches the current capacity, which
        // keeps the pool uniform for later swaps.
        if (oldCommandBuffer.capacity() == this.commandBuffer.capacity()) {
            this.bufferPool.push(oldCommandBuffer);
        }
    }

    public final void resizeDisplay(int width, int height) {
        this.checkNotDestroyed();
        this.nativeResizeDisplay(this.nativeContext, width, height);
    }

    public final void attachDisplay(Surface surface) {
        this.checkNotDestroyed();
        // Pending startup tasks run before the surface is attached.
        this.nativeFlushChromiumStartupTasks();
        this.nativeAttachDisplay(this.nativeContext, surface);
        // The flag makes destroy call detachDisplay first; the callback is initialized only when a
        // target was set before this call.
        this.displayAttached = true;

        if (this.displayCallback != null && this.displayTarget != null) {
            this.displayCallback.initialize(this.displayTarget);
        }
    }

    @UsedByNative
    public interface ViewerClient {

        InputStream getDefaultVideoPosterStream();

        String getDefaultVideoPosterMimeType();

    }

    /**
     * Serves stored page-count caches to the engine on request; caches stays null until assigned,
     * and then nothing is offered.
     */
    public static class StoredPageCountsCacheProvider {
        public ViewSettings[] caches;

        public static void writeCaches(ByteBuffer buffer, ViewSettings[] caches) {
            // Each entry takes 74 fixed bytes plus title and author UTF-8 lengths plus 4 per page
            // size: title 10 bytes, author 6, 100 pages give 74 + 16 + 400 = 490.
            for (ViewSettings viewSettings : caches) {
                buffer.putInt(viewSettings.pageCount);
                // scaleMode, readingDirection and viewMode are written minus one, while fitMode
                // and orientation's ordinal are written unchanged.
                buffer.putInt(viewSettings.scaleMode - 1);

                buffer.putInt(viewSettings.columns);
                buffer.putInt(viewSettings.rows);
                buffer.putInt(viewSettings.spacing);
                buffer.putInt(viewSettings.orientation.ordinal());
                buffer.put(viewSettings.smoothScroll ? (byte) 1 : 0);

                buffer.putInt(viewSettings.readingDirection - 1);
                buffer.putInt(viewSettings.fitMode);
                buffer.putInt(viewSettings.viewMode - 1);

                buffer.putFloat(viewSettings.minScale);
                buffer.putFloat(viewSettings.maxScale);
                buffer.put(viewSettings.reflow ? (byte) 1 : 0);

                buffer.putInt(viewSettings.marginLeft);
                buffer.putInt(viewSettings.marginTop);
                buffer.putInt(viewSettings.marginRight);
                buffer.putInt(viewSettings.marginBottom);

                putString(buffer, viewSettings.title);
                putString(buffer, viewSettings.author);

                buffer.putInt(viewSettings.pageSizes.length);
                for (int pageSize : viewSettings.pageSizes) {
                    buffer.putInt(pageSize);
                }
            }
        }

        @SuppressWarnings({"unused", "UnusedDeclaration"})
        @UsedByNative
        public ByteBuffer fetchStoredPageCountCaches() {
            if (this.caches == null) {
                return null;
            }

            // Direct buffer of 5120 bytes; on overflow a fresh buffer of twice the capacity is
            // allocated and everything is written again from the count.
            ByteBuffer buffer = ByteBuffer.allocateDirect(5 * 1024);
            while (true) {
                try {
                    buffer.putInt(this.caches.length);
                    writeCaches(buffer, this.caches);
                } catch (BufferOverflowException e) {
                    buffer = ByteBuffer.allocateDirect(buffer.capacity() * 2);
                    continue;
                }
                break;
            }
            // The buffer is returned without flip, so its position sits just past the last written
            // byte.
            return buffer;
        }

    }

    // The engine's natives, answered by its stand-in (MarsHost, stubs/).
    private final MarsHost host = new MarsHost(this);

    private byte[] nativeCreateContext(float density) {
        // The constructor treats a null result as failure and throws.
        return host.nativeCreateContext(density);
    }

    private void nativeDestroyContext(byte[] context) {
        host.nativeDestroyContext(context);
    }

    private void nativeSetViewerClient(byte[] context, ViewerClient client) {
        host.nativeSetViewerClient(context, client);
    }

    private void nativeLoadBytecode(byte[] context, byte[] bytecode, int offset, int length) {
        // Receives the bytes written since the previous flush, as array, start offset and length.
        host.nativeLoadBytecode(context, bytecode, offset, length);
    }

    private void nativeAttachDisplay(byte[] context, Surface surface) {
        host.nativeAttachDisplay(context, surface);
    }

    private void nativeDetachDisplay(byte[] context) {
        host.nativeDetachDisplay(context);
    }

    private void nativeResizeDisplay(byte[] context, int width, int height) {
        host.nativeResizeDisplay(context, width, height);
    }

    private long nativeGetSizeByScaling(byte[] context, int spreadIndex, float scale) {
        // Returns width in the low 32 bits and height in the high 32 bits, or 0 when getScaledSize
        // should fall back.
        return host.nativeGetSizeByScaling(context, spreadIndex, scale);
    }

    private void nativeOpenContainerViaApi(
            byte[] context, FileProvider provider, int nativePaginationFlag, int containerIndex,
            int rootContainerId, int pageIndex, int displayableLimitPage, int fallbackPage) {
        // containerIndex arrives as 0 from openContainer.
        host.nativeOpenContainerViaApi(context, provider, nativePaginationFlag, containerIndex, rootContainerId,
                pageIndex, displayableLimitPage, fallbackPage);
    }

    private void nativeShowPage(byte[] context, int bookReaderId, int pageIndex) {
        host.nativeShowPage(context, bookReaderId, pageIndex);
    }

    private void nativeCapturePage(byte[] context, int pageIndex, int width, int height,
                                          BitmapReceiver receiver) {
        host.nativeCapturePage(context, pageIndex, width, height, receiver);
    }

    private byte[] nativeCreateCompositor(byte[] glViewId, boolean flag) {
        return host.nativeCreateCompositor(glViewId, flag);
    }

    private void nativeDestroyCompositor(byte[] compositorId) {
        host.nativeDestroyCompositor(compositorId);
    }

    private void nativeBindCompositorAsTexture(byte[] glViewId, byte[] compositorId) {
        host.nativeBindCompositorAsTexture(glViewId, compositorId);
    }

    private void nativeSetCompositorListener(
            byte[] glViewId, byte[] compositorId, CompositorListener listener) {
        // setCompositorListener passes a ViewerAdapter here, so that type must implement
        // CompositorListener.
        host.nativeSetCompositorListener(glViewId, compositorId, listener);
    }

    private byte[] nativeCreateIndexArray(byte[] glViewId, int length) {
        return host.nativeCreateIndexArray(glViewId, length);
    }

    private void nativeDestroyIndexArray(byte[] indexArrayId) {
        host.nativeDestroyIndexArray(indexArrayId);
    }

    private void nativeUpdateIndexArray(byte[] indexArrayId, byte[] glViewId, ByteBuffer buffer) {
        host.nativeUpdateIndexArray(indexArrayId, glViewId, buffer);
    }

    private void nativeBindIndexArray(byte[] indexArrayId, byte[] glViewId) {
        host.nativeBindIndexArray(indexArrayId, glViewId);
    }

    private byte[] nativeCreateVertexArray(byte[] glViewId, int length) {
        return host.nativeCreateVertexArray(glViewId, length);
    }

    private void nativeDestroyVertexArray(byte[] vertexArrayId) {
        host.nativeDestroyVertexArray(vertexArrayId);
    }

    private void nativeUpdateVertexArray(byte[] vertexArrayId, byte[] glViewId, ByteBuffer buffer) {
        host.nativeUpdateVertexArray(vertexArrayId, glViewId, buffer);
    }

    private void nativeBindVertexArray(byte[] vertexArrayId, byte[] glViewId) {
        host.nativeBindVertexArray(vertexArrayId, glViewId);
    }

    private void nativeFlushChromiumStartupTasks() {
        host.nativeFlushChromiumStartupTasks();
    }

    private void nativeSetPageCountsCacheProvider(byte[] context, StoredPageCountsCacheProvider provider) {
        // Called once from the constructor with pageCountsCacheProvider.
        host.nativeSetPageCountsCacheProvider(context, provider);
    }

    private void nativeSetOpfErrorHandler(byte[] context, OpfErrorHandler provider) {
        host.nativeSetOpfErrorHandler(context, provider);
    }

    private void nativeSetNavErrorHandler(byte[] context, NavErrorHandler provider) {
        host.nativeSetNavErrorHandler(context, provider);
    }

    private void nativeAttachSpreadToCompositor(
            byte[] compositorId, byte[] spreadId, int slotIndex) {
        host.nativeAttachSpreadToCompositor(compositorId, spreadId, slotIndex);
    }

    private void nativeDetachSpreadFromCompositor(byte[] context, int slotIndex) {
        // Takes the core's context, so it is called with null once destroy has run.
        host.nativeDetachSpreadFromCompositor(context, slotIndex);
    }

    private void nativeSetChromiumParams(MarsInitParams marsInitParams) {
        host.nativeSetChromiumParams(marsInitParams);
    }

}
