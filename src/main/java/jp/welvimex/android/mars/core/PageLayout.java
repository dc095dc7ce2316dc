/*
 * Owns the left and right compositors and assigns spread slots 0..2 to them by layout mode, then
 * records which slots get highlight bounds. setLayoutMode detaches all three slots, calls
 * writeMatrixAt for the slots the mode uses, and calls updateRegions. updateRegions fills
 * primaryRegions (left) and secondaryRegions (right) through collectRegion, filtered by
 * spreadVisibility. ViewerAdapter reads these lists, the scale and the pendingRefresh flag.
 */
package jp.welvimex.android.mars.core;

import constraintsolver.CommandType;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * コンポジションレイヤー管理クラス.
 */
public final class PageLayout {

	/**
	 * 描画/参照対象コンポジタ(左).
	 */
	public final ViewerCommand leftPage;

	/**
	 * 描画/参照対象コンポジタ(右).
	 */
	public final ViewerCommand rightPage;

	/**
	 * 描画領域対象ページアダプタ(左)
	 */
	public final ViewerAdapter leftListener;

	/**
	 * 描画領域対象ページアダプタ(右)
	 */
	public final ViewerAdapter rightListener;

	/**
	 * 主ページ領域.
	 */
	public final CopyOnWriteArrayList primaryRegions = new CopyOnWriteArrayList<>();

	/**
	 * 副ページ領域.
	 */
	public final CopyOnWriteArrayList secondaryRegions = new CopyOnWriteArrayList<>();

	/**
	 * コンポジタ参照ビューワ.
	 */
	public final ViewerCore viewer;

	/**
	 * 現在の表示モード. 0:未設定
	 */
	public int layoutMode;

	/**
	 * 描画開始通知を受けたか.
	 */
	public boolean pendingRefresh;

	/**
	 * 画面スケール（拡大率）
	 */
	public float scale = 1.0f;

	/**
	 * 見開き領域の強調表示モード.
	 */
	public SpreadVisibility spreadVisibility = SpreadVisibility.SHOW_IF_BOTH_REFLOWABLE;

	/**
	 * コンストラクタ.
	 * @param viewer ViewerCore
	 */
	public PageLayout(ViewerCore viewer) {
		// Type 2 adapters are only registered as native compositor listeners; the type 0 and 1
		// adapters below serve the left and right drawing.
		ViewerAdapter handle1 = new ViewerAdapter(2, this);
		ViewerAdapter handle2 = new ViewerAdapter(2, this);
		this.viewer = viewer;
		ViewerCore.assertMainThread();
		leftPage = new ViewerCommand(viewer, true);
		ViewerCore.assertMainThread();
		rightPage = new ViewerCommand(viewer, false);
		leftPage.checkDestroyed();
		ViewerCore.setCompositorListener(viewer, viewer.nativeContext, (byte[]) leftPage.payload, handle1);
		rightPage.checkDestroyed();
		ViewerCore.setCompositorListener(viewer, viewer.nativeContext, (byte[]) rightPage.payload, handle2);
		leftListener = new ViewerAdapter(0, this);
		rightListener = new ViewerAdapter(1, this);
	}

	public final void collectRegion(CopyOnWriteArrayList regions, int page) {
		ViewerCore core = viewer;
		// A slot without flag 8 never adds bounds.
		boolean isReflow = core.isSpreadFlag8(page);
		boolean collected = false;
		if (isReflow) {
			switch (spreadVisibility) {
			case NONE: {
				break;
			}
			case SHOW_IF_BOTH_REFLOWABLE: {
				// SHOW_IF_BOTH_REFLOWABLE adds the bounds only when flag 4 is clear for that slot.
				boolean isReflow2 = core.isSpreadFlag4(page);
				collected = !isReflow2;
				break;
			}
			case SHOW: {
				collected = true;
				break;
			}
			default: {
				throw new IllegalStateException();
			}
			}
		}
		if (collected) {
			regions.add(core.getSpreadBounds(page));
		}
	}

	/**
	 * コンポジタのレイアウト構成.
	 * @param mode 1:SINGLE_ALL, 2:SINGLE_CENTER_ONLY, 3:DUAL_LEFT, 4:DUAL_RIGHT
	 */
	public final void setLayoutMode(int mode) {
		// Repeating the current mode does nothing, and the regions are not recomputed either.
		if (mode == layoutMode) {
			return;
		}
		layoutMode = mode;
		ViewerCore core = viewer;
		core.detachSpread(0);
		core.detachSpread(1);
		core.detachSpread(2);
		ViewerCommand compositor = rightPage;
		ViewerCommand compositor1 = leftPage;
		
		switch (CommandType.ordinal(mode)) {
		case 0: { // SINGLE_ALL
			boolean rightToLeft1 = core.isRightToLeft();
			if (rightToLeft1) {
				// In right-to-left order the single-page modes use the left compositor, otherwise
				// the right one.
				compositor1.writeMatrixAt(0);
				compositor1.writeMatrixAt(1);
				compositor1.writeMatrixAt(2);
				break;
			}
			compositor.writeMatrixAt(0);
			compositor.writeMatrixAt(1);
			compositor.writeMatrixAt(2);
			break;
		}
		
		case 1: { // SINGLE_CENTER_ONLY
			boolean rightToLeft = core.isRightToLeft();
			if (rightToLeft) {
				compositor1.writeMatrixAt(1);
			} else {
				compositor.writeMatrixAt(1);
			}
			break;
		}
		
		case 2: { // DUAL_LEFT
			compositor1.writeMatrixAt(0);
			compositor.writeMatrixAt(1);
			break;
		}
		
		case 3: { // DUAL_RIGHT
			compositor1.writeMatrixAt(1);
			compositor.writeMatrixAt(2);
			break;
		}
		
		default: {
			// Values 1 to 4 are named in the message; anything else shows as null.
			throw new IllegalArgumentException(
				"mode="
					+ (mode != 1
						? (mode != 2
							? (mode != 3 ? (mode != 4 ? "null" : "DUAL_RIGHT") : "DUAL_LEFT")
							: "SINGLE_CENTER_ONLY")
							: "SINGLE_ALL"));
		}
		
		}
		 
		updateRegions();
		// Clears the flag that onStartRendering sets, so only a later rendering start raises it
		// again.
		pendingRefresh = false;
	}

	public final void updateRegions() {
		CopyOnWriteArrayList regions = primaryRegions;
		regions.clear();
		CopyOnWriteArrayList regions1 = secondaryRegions;
		regions1.clear();
		int mode = layoutMode;
		// Mode 0 (unset) leaves both lists empty.
		if (mode == 0) {
			return;
		}
		ViewerCore core = viewer;
		switch (CommandType.ordinal(mode)) {
		case 0: // SINGLE_ALL
			// In left-to-right order SINGLE_ALL fills the secondary list, matching the right
			// compositor used in setLayoutMode.
			if (!core.isRightToLeft()) {
				regions = regions1;
			}
			collectRegion(regions, 0);
			collectRegion(regions, 1);
			collectRegion(regions, 2);
			break;

		case 1: // SINGLE_CENTER_ONLY
			if (core.isRightToLeft()) {
				collectRegion(regions, 1);
			} else {
				collectRegion(regions1, 1);
			}
			break;

		case 2: // DUAL_LEFT
			collectRegion(regions, 0);
			collectRegion(regions1, 1);
			break;

		case 3: // DUAL_RIGHT
			collectRegion(regions, 1);
			collectRegion(regions1, 2);
			break;

		default: {
			throw new IllegalStateException();
		}
		}
	}

}
