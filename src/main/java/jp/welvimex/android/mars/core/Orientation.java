package jp.welvimex.android.mars.core;

/**
 * 画面の表示方向の種別定義.
 *
 */
public enum Orientation {

	/**
	 * 縦持モード.
	 */
	PORTRAIT,
	/**
	 * 横持モード.
	 */
	LANDSCAPE,

}
