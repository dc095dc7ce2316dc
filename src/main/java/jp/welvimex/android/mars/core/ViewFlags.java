package jp.welvimex.android.mars.core;

/**
 * Plain holder of view state flags. All of them start false.
 */
public final class ViewFlags {
	public boolean changed;
	public boolean drawn;
	public boolean locked;
	public boolean rendered;
	public boolean visible;
	public boolean enabled;
}
