/*
 * Wraps one of three payloads, chosen by constructor: a native compositor handle (byte[]), a 4x4
 * float matrix, or a pair of concurrent callback sets. The command-writing methods need the matrix
 * form and require this object to be the core's displayTarget on the main thread. Each write
 * appends an opcode and its operands to the core's command buffer, growing it and retrying on
 * overflow. The dispatch methods use the set form, and writeMatrixAt uses the handle form.
 */
package jp.welvimex.android.mars.core;

import jp.welvimex.android.mars.core.ResultCallback;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** コンストラクタによってネイティブハンドル、4x4 行列、または二つのリスナー集合を保持する。 */
public final class ViewerCommand {

    /**
     * Holds the owning ViewerCore, except in the no-argument form, where it holds the callback set
     * used by dispatchList.
     */
    public final Object owner;
    public Object payload;

    public ViewerCommand(ViewerCore core, boolean trackLast) {
        owner = core;
        // The handle is a byte[]; checkDestroyed treats a null handle as destroyed.
        payload = ViewerCore.createCompositor(core, core.nativeContext, trackLast);
    }

    public ViewerCommand(ViewerCore core) {
        owner = core;
        payload = new float[16];
        resetIdentity();
    }

    public ViewerCommand() {
        // Both sets are backed by ConcurrentHashMap, so they can be added to from other threads
        // while a dispatch copies them.
        payload = Collections.newSetFromMap(new ConcurrentHashMap<>());
        owner = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /** ネイティブハンドルを指定したビューポートに結び付ける。
     *  @param index ビューポート番号 (0 から 2) */
    public void writeMatrixAt(int index) {
        checkDestroyed();
        // Only viewports 0, 1 and 2 are accepted; anything else throws before any native call.
        if (0 <= index && index < 3) {
            final ViewerCore core = (ViewerCore)owner;
            ViewerCore.attachSpreadToCompositor(core, core.nativeContext, (byte[])payload, index);
        } else throw new IllegalArgumentException();
    }

    public void writeFlush() {
        checkThread();

        final ViewerCore core = (ViewerCore)owner;
        // バッファが溢れたら拡張して書き直す
        for(int oldPosition = core.commandBuffer.position();;) {
            try {
                core.commandBuffer.put((byte)6); break;
            } catch(BufferOverflowException e) {
                core.growCommandBuffer(oldPosition);
            }
        }
    }

    public ChildCommand createChild(int mode) {
        checkThread();

        return new ChildCommand((ViewerCore)owner, mode);
    }

    /** 現在の行列と描画コマンドを書き込んで送信する。 */
    public void writeViewport(int x, int y) {
        checkThread();
        checkThread();

        final ViewerCore core = (ViewerCore)owner;
        // This write is opcode 5 followed by the 16 matrix floats, 65 bytes in all. An overflow
        // partway through re-sends all of it after growing.
        for(int oldPosition = core.commandBuffer.position();;) {
            try {
                core.commandBuffer.put((byte)5);

                for(int i = 0; i < 16; i++) {
                    core.commandBuffer.putFloat(((float[])payload)[i]);
                } break;
            } catch(BufferOverflowException e) {
                core.growCommandBuffer(oldPosition);
            }
        }

        // This write is opcode 4, a mode byte and two ints, 10 bytes in all, retried the same way.
        for(int oldPosition = core.commandBuffer.position();;) {
            try {
                core.commandBuffer.put((byte)4);
                core.commandBuffer.put((byte)5); // triangle strip, as in GL
                core.commandBuffer.putInt(x);
                core.commandBuffer.putInt(y); break;
            } catch(BufferOverflowException e) {
                core.growCommandBuffer(oldPosition);
            }
        }

        // Flushing sends both the matrix and draw commands together.
        core.flushCommandBuffer();
    }

    public void dispatchEvent(Object event) {
        // Skip if there are no listeners.
        final Set<ResultCallback> listeners = (Set<ResultCallback>)payload;
        // Dispatch delivers event to the callbacks in payload.
        if(!listeners.isEmpty()) {
            // 一度だけ通知するため、複製してから消去する
            final ArrayList<ResultCallback> copy = new ArrayList<>(listeners);
            // Copying and then removing the copied listeners means each listener fires at most once. Listeners added
            // during the callbacks wait for the next event.
            listeners.removeAll(copy);

            final int n = copy.size();
            for(int i = 0; i < n; i++) {
                copy.get(i).accept(event);
            }
        }
    }

    public void dispatchList(ArrayList list) {
        // Skip if there are no listeners.
        final Set<ResultCallback> listeners = (Set<ResultCallback>)owner;
        // Dispatch delivers the list to the second set, stored in owner, and drops each listener
        // it notifies, as in dispatchEvent.
        if(!listeners.isEmpty()) {
            // 一度だけ通知するため、複製してから消去する
            final ArrayList<ResultCallback> copy = new ArrayList<>(listeners);
            listeners.removeAll(copy);

            final int n = copy.size();
            for(int i = 0; i < n; i++) {
                copy.get(i).accept(list);
            }
        }
    }

    public void checkDestroyed() {
        final ViewerCore core = (ViewerCore)owner;
        core.checkNotDestroyed();
        ViewerCore.assertMainThread();
        // This cast assumes the handle form; with the matrix form it throws ClassCastException
        // instead of IllegalStateException.
        if((byte[])payload == null)
            throw new IllegalStateException("destroy has been called.");
    }

    /** 破棄されておらず、メインスレッドであり、現在の描画先であることを確かめる。 */
    public void checkThread() {
        final ViewerCore core = (ViewerCore)owner;
        core.checkNotDestroyed();
        ViewerCore.assertMainThread();
        // The comparison is by identity, so commands from any ViewerCommand other than the core's
        // current displayTarget are rejected.
        if(this != core.displayTarget)
            throw new IllegalStateException();
    }

    public void resetIdentity() {
        final float[] mtx = (float[])payload;
        // Elements 0, 5, 10 and 15 are the diagonal of the 16-element array, so only they are 1.
        mtx[0] = 1.0f;
        mtx[1] = 0.0f;
        mtx[2] = 0.0f;
        mtx[3] = 0.0f;
        mtx[4] = 0.0f;
        mtx[5] = 1.0f;
        mtx[6] = 0.0f;
        mtx[7] = 0.0f;
        mtx[8] = 0.0f;
        mtx[9] = 0.0f;
        mtx[10] = 1.0f;
        mtx[11] = 0.0f;
        mtx[12] = 0.0f;
        mtx[13] = 0.0f;
        mtx[14] = 0.0f;
        mtx[15] = 1.0f;
    }

    public void setMode(int arg) {
        checkThread();
        // setMode, setOption and setEnabled send opcodes 10, 11 and 12, each with one int operand.
        ViewerCore.putIntCommand((ViewerCore)owner, (byte)10, arg);
    }

    public void setOption(int arg) {
        checkThread();
        ViewerCore.putIntCommand((ViewerCore)owner, (byte)11, arg);
    }

    public void setEnabled(boolean enabled) {
        checkThread();
        // The boolean is sent as the int 1 or 0.
        ViewerCore.putIntCommand((ViewerCore)owner, (byte)12, enabled ? 1 : 0);
    }
}
