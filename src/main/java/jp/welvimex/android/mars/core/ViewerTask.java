/*
 * Performs one core action chosen by kind: 0 sends a spread list, 1 writes command 42 followed by
 * a string, and any other kind runs a supplied Runnable that writes into the command buffer.
 * target must be a PagedSurfaceView for kinds 0 and 1 and a ViewerCore otherwise, with argument
 * matching, or the casts throw. Buffer writes retry after growing the buffer from the saved
 * position, then flush.
 */
package jp.welvimex.android.mars.core;

import java.nio.BufferOverflowException;
import java.util.ArrayList;

public final class ViewerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ViewerTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PagedSurfaceView view = (PagedSurfaceView) this.target;
                ArrayList spreads = (ArrayList) this.argument;
                ViewerCore viewerCore = view.core;
                viewerCore.sendSpreads(spreads);
                viewerCore.flushCommandBuffer();
                return;
            }
            case 1: {
                PagedSurfaceView view = (PagedSurfaceView) this.target;
                String text = (String) this.argument;
                ViewerCore viewerCore = view.core;
                viewerCore.checkNotDestroyed();
                int position = viewerCore.commandBuffer.position();
                while (true) {
                    try {
                        viewerCore.commandBuffer.put((byte) 42);
                        ViewerCore.putString(viewerCore.commandBuffer, text);
                    } catch (BufferOverflowException e) {
                        // Enlarge the buffer and write the command again.
                        viewerCore.growCommandBuffer(position);
                        continue;
                    }
                    viewerCore.flushCommandBuffer();
                    return;
                }
            }
            default: {
                ViewerCore viewerCore = (ViewerCore) this.target;
                Runnable command = (Runnable) this.argument;
                // With no native context nothing is run or flushed.
                if (viewerCore.nativeContext != null) {
                    int position = viewerCore.commandBuffer.position();
                    while (true) {
                        try {
                            // Runs again after each overflow, so the supplied Runnable must only
                            // write commands and be safe to repeat.
                            command.run();
                        } catch (BufferOverflowException e) {
                            viewerCore.growCommandBuffer(position);
                            continue;
                        }
                        viewerCore.flushCommandBuffer();
                        return;
                    }
                }
                return;
            }
        }
    }
}
