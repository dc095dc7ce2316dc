package jp.welvimex.android.mars.core;

/**
 * 結果通知コールバックインターフェイス.
 */
public interface ResultCallback {

	/**
	 * 結果受け取り.
	 * @param result 結果
	 */
	void accept(Object result);

}
