package jp.welvimex.android.mars.core;

import color.ArgbColor;

/**
 * 共有資源のリソース情報.
 */
public final class NamedResource {

	/**
	 * Fields are stored as given, with no null checks, and never change.
	 */
	public final String name;
	public final String path;
	public final ArgbColor resource;

	/**
	 * コンストラクタ.
	 * @param name 名前
	 * @param path パス名
	 * @param resource リソース
	 */
	public NamedResource(String name, String path, ArgbColor resource) {
		this.name = name;
		this.path = path;
		this.resource = resource;
	}

}
