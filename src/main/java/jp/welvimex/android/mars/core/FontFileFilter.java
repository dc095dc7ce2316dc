/*
 * Accepts file names ending in .ttf, .ttc or .otf, optionally followed by .enc, ignoring case. The
 * directory argument is never consulted.
 */
package jp.welvimex.android.mars.core;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * フォントファイル名(ttf/ttc/otf, .enc 付きを含む)のフィルタ.
 */
public final class FontFileFilter implements FilenameFilter {

	public final Pattern fontPattern;

	/**
	 * コンストラクタ.
	 */
	public FontFileFilter() {
		// For example, Font.TTF.enc matches, while font.ttf.bak does not.
		fontPattern = Pattern.compile("^.*\\.(tt[fc]|otf)(\\.enc)?$", Pattern.CASE_INSENSITIVE);
	}

	@Override
	public final boolean accept(File dir, String name) {
		final Matcher matcher = fontPattern.matcher(name);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}

}
