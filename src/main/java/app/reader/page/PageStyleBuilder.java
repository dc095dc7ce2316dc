package app.reader.page;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.welvimex.android.mars.core.ViewSettings;

public final class PageStyleBuilder {

	public static final Pattern FLAG_PATTERN = Pattern.compile("^/\\*~F:(\\d+)\\*/");
	/**
	 * Returned when no flag comment leads the text: zero flags, with content starting at offset 0.
	 */
	public static final ViewPosition NO_FLAG = new ViewPosition(0, 0);

	public boolean verticalWriting = false;
	public String css = "";

	/**
	 * Parses the leading flag comment; x holds the flags and y the offset after the comment.
	 */
	public static ViewPosition parseFlag(String content) {
		Matcher m = FLAG_PATTERN.matcher(content);
		if (!m.find()) {
			return NO_FLAG;
		}
		int flags = 0;
		try {
			// Digits too many for an int throw here, which leaves flags at 0 while the offset
			// still skips the comment.
			flags = Integer.parseInt(m.group(1));
		}
		catch (NumberFormatException ex) {
		}
		return new ViewPosition(flags, m.end());
	}

	/**
	 * Returns the flag comment followed by whatever comes after the default style
	 * in the given style text.
	 */
	public static String prependStyle(ViewSettings view) {
		String content = view.author;
		ViewPosition flag = parseFlag(content);
		final String defaultStyle = "body { margin: 0; }" + "html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }" + "* { border-width: initial; outline-width: initial; }";

		int flags = flag.x;
		int pos = flag.y;

		PageStyleBuilder writer = new PageStyleBuilder();
		writer.verticalWriting = (flags & 1) != 0;

		// The search starts after the flag comment. If the default style is absent, css stays
		// empty and only the flag prefix is returned.
		int index = content.indexOf(defaultStyle, pos);
		if (index >= 0) {
			writer.css = content.substring(index + defaultStyle.length());
		}

		return writer.flagPrefix() + writer.css;
	}

	/**
	 * Builds the full page style: flag comment, default style, then the extra css.
	 */
	public final String buildCss() {

		StringBuilder buf = new StringBuilder();
		buf.append(flagPrefix());

		buf.append("div, p, span, img, svg { max-width: 100%; max-height: 100%; }img, svg { max-height: 95% !important; }" + "body { margin: 0; width: auto !important; height: auto !important; }" + "html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }" + "pre { white-space: pre-wrap; word-break: break-all; }" + "rt { user-select:none; }" + "* { border-width: initial; outline-width: initial; }" + "fieldset, input, iframe { border-width: 2px; }" + "textarea, input[type=\"color\" i], select, hr { border-width: 1px; }input[type=\"range\" i] { border-width: initial; }");

		if (verticalWriting) {
			buf.append("html { writing-mode: vertical-rl; }");
		}

		buf.append(css);

		return buf.toString();
	}

	public final String flagPrefix() {
		int flags = verticalWriting ? 1 : 0;
		if (flags != 0) {
			return "/*~F:" + flags + "*/";
		}
		return "";
	}
}
