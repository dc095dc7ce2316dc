package jp.welvimex.android.mars.core;

/**
 * Media playback policy (PagedSurfaceView.setMediaPlaybackPolicy). All of them start false.
 */
public final class ViewFlags {
	/** Pause audio on a page change. */
	public boolean changed;
	/** Autoplay audio. */
	public boolean drawn;
	/** Controls on audio. */
	public boolean locked;
	/** Pause video on a page change. */
	public boolean rendered;
	/** Autoplay video. */
	public boolean visible;
	/** Controls on video. */
	public boolean enabled;
}
