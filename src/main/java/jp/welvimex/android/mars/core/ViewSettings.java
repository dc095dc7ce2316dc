package jp.welvimex.android.mars.core;

/**
 * ビューの表示設定定義クラス.
 */
public final class ViewSettings {

	/**
	 * Plain settings holder. pageSizes and the strings start empty rather than null. The fields
	 * keep the engine's record order; their page-cache JSON keys (WorkUtils.parsePageCaches,
	 * emoji.EmojiFontLoader) are: pageCount rfi, scaleMode nlm, columns width, rows height,
	 * spacing is, orientation do, smoothScroll tps, readingDirection st, fitMode fs, viewMode ff,
	 * minScale lh, maxScale ts, reflow ruby, marginLeft mt, marginTop mb, marginRight ml,
	 * marginBottom mr, author uss (title is the CSS built from it), pageSizes pn.
	 */
	public int scaleMode = 1;
	public int fitMode;
	public float minScale;
	public float maxScale;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public Orientation orientation = Orientation.PORTRAIT;
	public int readingDirection = 1;
	public int viewMode = 1;
	public int pageCount;
	public int[] pageSizes = new int[0];
	public int columns;
	public int rows;
	public int spacing;
	public boolean smoothScroll;
	public boolean reflow;
	public String title = "";
	public String author = "";

}
