package jp.welvimex.android.mars.core;

/**
 * 結果通知コールバックインターフェイス.
 */
public interface ResultCallback<T> {

	/**
	 * 結果受け取り.
	 * @param result 結果
	 */
	void accept(T result);

}
