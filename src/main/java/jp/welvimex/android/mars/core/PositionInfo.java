package jp.welvimex.android.mars.core;

import android.net.Uri;

/**
 * ページ位置情報.
 */
public final class PositionInfo {

	/**
	 * valid is true only from the five-argument constructor. The no-argument one sets both page
	 * values to -1 and the rest to null.
	 */
	public final boolean valid;
	public final int startPage;
	public final int pageCount;
	public final String key;

	public final String label;
	public final PageLocation source;

	/**
	 * コンストラクタ.
	 * @param startPage 先頭ページ番号
	 * @param pageCount ページ数
	 * @param key 位置情報キー文字列
	 * @param label ラベル
	 * @param source 位置情報の取得元
	 */
	public PositionInfo(int startPage, int pageCount, String key, String label, PageLocation source) {
		this.valid = true;
		this.startPage = startPage;
		this.pageCount = pageCount;
		this.key = key;
		this.label = label;
		this.source = source;
	}

	/**
	 * コンストラクタ.
	 * 未初期化用.
	 */
	public PositionInfo() {
		this.valid = false;
		this.startPage = -1;
		this.pageCount = -1;
		this.key = null;
		this.label = null;
		this.source = null;
	}

	/**
	 * キー文字列の先頭2要素から名前を組み立てる.
	 * @return 基本名
	 */
	public final String getBaseName() {
		// Throws when key is null, which includes every invalid instance. A key with fewer than
		// two commas is returned whole; "a,b,c" passes "a" and "b" on.
		if (key == null) {
			throw new RuntimeException();
		}
		int comma1 = key.indexOf(",");
		if (comma1 < 0) {
			return key;
		}
		int comma2 = key.indexOf(",", comma1 + 1);
		if (comma2 < 0) {
			return key;
		}
		String sub1 = key.substring(0, comma1);
		String sub2 = key.substring(comma1 + 1, comma2);
		return sub1 + sub2 + ")";
	}

	/**
	 * The label (the position's CFI) as a Uri; null for an invalid entry.
	 */
	public final Uri getUri() {
		return label == null ? null : Uri.parse(label);
	}

}
