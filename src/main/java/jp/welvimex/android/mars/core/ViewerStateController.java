/*
 * Coordinates the PagedSurfaceView's page-turn helpers. It decides which operations the current
 * page gesture allows, and it wires a ViewerCommand into the curl and slide drawing parts.
 * initialize attaches the command to the four curl meshes and the slide parts. It also builds and
 * uploads a four-entry index buffer and creates two child commands. release frees what initialize
 * set up, checking the mesh, index buffer and painter command for null first. activate and
 * deactivate stop the page navigator before switching the layout.
 */
package jp.welvimex.android.mars.core;

import epub.ShadowOverlay;

public final class ViewerStateController {

    public final PagedSurfaceView core;

    public ViewerStateController(PagedSurfaceView core) {
        this.core = core;
    }

    /** 現在のページ送りモードで type の操作を許すか。 */
    public boolean isPageTurnAllowed(int type) {
        final int ordinal = core.pageChangingGesture.ordinal();
        // The ternary maps ordinal 1 to forbidding type 2, ordinal 2 to forbidding type 3, and
        // ordinal 3 to forbidding types 2 and 3. Any other ordinal allows everything. For example,
        // ordinal 3 with type 2 returns false, and ordinal 0 with type 2 returns true.
        if(ordinal != 1 ? ordinal != 2 ? ordinal == 3 && (type == 3 || type == 2) : type == 3 : type == 2) {
            return false;
        }
        return true;
    }

    /** 描画コマンドを受け取り、各描画部品を準備する。 */
    public void initialize(ViewerCommand in) {
        // checkThread ensures in is the core's current displayTarget on the main thread before
        // anything is attached to it.
        in.checkThread();
        final ViewerCore core = (ViewerCore)in.owner;
        // Opcode 8 is written with operand 0 before any part is attached.
        ViewerCore.putIntCommand(core, (byte)8, 0);

        final PageCurlAnimator curl = this.core.curlController;
        curl.pageMesh.attachPage(in);
        curl.leftMesh.attachPage(in);
        curl.rightMesh.attachPage(in);
        curl.curlMesh.attachPage(in);

        final FlipAnimator slide = this.core.slideController;
        slide.pageTarget = in;

        final PageDrawer overlay = slide.overlay;
        overlay.backing = in;

        in.checkThread();
        // The overlay gets a fresh four-entry index buffer each time initialize runs.
        overlay.target = new IndexBuffer(core, 4);
        // 0 から始まる連番のインデックスを詰める
        for(int i = 0;; i++) {
            final IndexBuffer target = overlay.target;
            target.checkNotDestroyed();
            if(i >= target.capacity) break;
            overlay.target.setIndex(i, i);
        }
        // 変更があればネイティブ側へ転送する
        final IndexBuffer target = overlay.target;
        target.checkNotDestroyed();
        final ViewerCore indexCore = target.core;
        ViewerCore.assertMainThread();
        // setIndex just marked the buffer dirty, so this upload always runs here. Clearing dirty
        // afterwards avoids sending it again.
        if(target.dirty) {
            ViewerCore.updateIndexArray(indexCore, target.indices, indexCore.nativeContext, target.buffer);
            target.dirty = false;
        }
        overlay.mesh = in.createChild(4);
        overlay.buildGrid();

        final ShadowOverlay painter = slide.painter;
        painter.glCanvas = in;
        painter.painter = in.createChild(4);
        painter.drawBackground();
    }

    /** initialize で確保したものを解放する。 */
    public void release() {
        final PageCurlAnimator curl = core.curlController;
        curl.pageMesh.release();
        curl.leftMesh.release();
        curl.rightMesh.release();
        curl.curlMesh.release();

        final FlipAnimator slide = this.core.slideController;
        slide.pageTarget = null;
        final PageDrawer overlay = slide.overlay;
        final ChildCommand mesh = overlay.mesh;
        if(mesh != null) {
            mesh.destroy();
            overlay.mesh = null;
        }
        final IndexBuffer target = overlay.target;
        if(target != null) {
            final ViewerCore indexCore = target.core;
            ViewerCore.assertMainThread();
            // The native index array is freed only while the core still has a native context.
            // Nulling indices makes any later checkNotDestroyed on this buffer throw.
            if(indexCore.nativeContext != null) {
                final byte[] indices = target.indices;
                if(indices != null) {
                    ViewerCore.destroyIndexArray(indexCore, indices);
                    target.indices = null;
                }
            }
            overlay.target = null;
        }
        overlay.backing = null;

        final ShadowOverlay painter = slide.painter;
        // The painter field is cast to ChildCommand, matching what initialize stored in it.
        final ChildCommand painterCmd = (ChildCommand)painter.painter;
        if(painterCmd != null) {
            painterCmd.destroy();
            painter.painter = null;
        }
        painter.glCanvas = null;
    }

    public void activate() {
        // Both activate and deactivate stop the navigator before changing layout. activate uses
        // the right-pair layout with mode 4, and deactivate uses the left-pair layout with mode 3.
        core.pageNavigator.stop();
        core.core.setRightPairLayout();
        core.layoutManager.setLayoutMode(4);
    }

    public void deactivate() {
        core.pageNavigator.stop();
        core.core.setLeftPairLayout();
        core.layoutManager.setLayoutMode(3);
    }
}
