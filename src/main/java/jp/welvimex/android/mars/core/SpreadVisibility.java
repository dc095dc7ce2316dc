/*
 * Chooses when PageLayout.collectRegion adds a spread's bounds.
 */
package jp.welvimex.android.mars.core;

/**
 * 見開きページの領域強調表示モード.
 */
public enum SpreadVisibility {
	NONE,
	SHOW_IF_BOTH_REFLOWABLE,
	SHOW,
}
