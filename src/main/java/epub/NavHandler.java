package epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bridge.ClickCallbacks;
import app.bridge.PluginBridge;
import app.ipc.SelectionHandle;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each XHTML nav element into one ClickCallbacks entry in navList. The
 * entry holds the nav's links and its epub:type tokens.
 */
public final class NavHandler extends DefaultHandler {
	public final ContentProvider2 provider;
	public final ArrayList navList;

	public final HiddenFilter hiddenFilter = new HiddenFilter();
	public final PluginBridge navState = new PluginBridge(25);
	public final SelectionHandle linkBuffer = new SelectionHandle(3);

	public boolean inNav, inHeading;
	public int olDepth, rpDepth, rtDepth, anchorDepth;

	public NavHandler(ContentProvider2 provider, ArrayList navList) {
		this.provider = provider;
		this.navList = navList;
		this.inNav = false;
		this.inHeading = false;
		this.olDepth = 0;
		this.rpDepth = 0;
		this.rtDepth = 0;
		this.anchorDepth = 0;
	}

	// Closes the current anchor; the outermost one becomes a new entry.
	public void getText() {
		// Nested a/span elements share one buffer, so only the outermost close emits an entry. An
		// extra close at depth zero does nothing.
		if (anchorDepth > 0 && --anchorDepth == 0) {
			// Whitespace runs collapse to single spaces, e.g. "  Part\n  1 " becomes "Part 1".
			String label = ((StringBuilder) linkBuffer.text).toString().replaceAll("((\\n|\\s)+)", " ").trim();
			((ArrayList) navState.secondary).add(new ResourceItem(
				label, (URI) linkBuffer.href, linkBuffer.level, (List) linkBuffer.categories));
		}
	}

	public void beginLink(Attributes attrs) {
		if (!inNav) return;
		// A nested anchor adds no entry. It only supplies an href when the outer anchor had none.
		if (anchorDepth++ > 0) {
			// Inside an existing anchor context
			if (linkBuffer.href == null) {
				String raw = attrs.getValue("href");
				URI href = null;
				if (raw != null) {
					href = provider.resolveHref(raw);
					if (href == null) {
						// An href that is present but cannot be resolved becomes EMPTY_URI. A null
						// href means the anchor had no href at all.
						href = HtmlUtil.EMPTY_URI;
					}
				}
				linkBuffer.href = href;
			}
			return;
		}
		// New top-level anchor
		((StringBuilder) linkBuffer.text).setLength(0);
		linkBuffer.href = null;
		linkBuffer.level = 0;
		linkBuffer.categories = null;
		String epubType = attrs.getValue("http://www.idpf.org/2007/ops", "type");
		linkBuffer.categories =
			epubType != null ? Arrays.asList(HtmlUtil.WHITESPACE.split(epubType.trim())) : null;
		String rawHref = attrs.getValue("href");
		URI href = null;
		if (rawHref != null) {
			href = provider.resolveHref(rawHref);
			if (href == null) {
				href = HtmlUtil.EMPTY_URI;
			}
		}
		linkBuffer.href = href;
		// Anchors in the outermost ol get level 0, and one ol deeper gets level 1. Anchors outside
		// any ol are clamped to 0.
		int depth = Math.max(olDepth - 1, 0);
		if (depth < 0) {
			throw new IllegalArgumentException();
		}
		linkBuffer.level = depth;
		boolean hidden = hiddenFilter.skipping;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Ruby annotation text (rp/rt) is kept out of headings and labels.
		if (rpDepth > 0 || rtDepth > 0) return;
		if (inHeading) {
			((StringBuilder) navState.primary).append(ch, start, length);
		} else if (anchorDepth > 0) {
			((StringBuilder) linkBuffer.text).append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Every element reaches the hidden filter, even non-XHTML ones, so its depth count stays
		// balanced.
		hiddenFilter.endElement(uri, localName, qName);
		if (!uri.contentEquals("http://www.w3.org/1999/xhtml")) return;
		if (HtmlUtil.isHeadingTag(localName)) {
			inHeading = false;
		} else if (localName.contentEquals("a")) {
			getText();
		} else if (localName.contentEquals("nav")) {
			if (inNav) {
				inNav = false;
				String t = ((StringBuilder) navState.primary).length() != 0 ? navState.primary.toString() : null;
				navList.add(new ClickCallbacks((ArrayList) navState.secondary, (List) navState.tertiary));
			}
		} else if (localName.contentEquals("ol")) {
			--olDepth;
		} else if (localName.contentEquals("rp")) {
			--rpDepth;
		} else if (localName.contentEquals("rt")) {
			--rtDepth;
		} else if (localName.contentEquals("span")) {
			getText();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		hiddenFilter.startElement(uri, localName, qName, attrs);
		if (!uri.contentEquals("http://www.w3.org/1999/xhtml")) return;

		if (HtmlUtil.isHeadingTag(localName)) {
			if (inNav) {
				// The newline keeps text from consecutive headings apart.
				inHeading = true;
				((StringBuilder) navState.primary).append('\n');
			}
		} else if (localName.contentEquals("a")) {
			beginLink(attrs);
		} else if (localName.contentEquals("img")) {
			String alt = attrs.getValue("alt");
			// Image alt text stands in for text in labels and headings.
			if (alt == null || rpDepth > 0 || rtDepth > 0) return;
			if (inHeading) {
				((StringBuilder) navState.primary).append(alt);
			} else if (anchorDepth > 0) {
				((StringBuilder) linkBuffer.text).append(alt);
			}
		} else if (localName.contentEquals("nav")) {
			// Each nav starts fresh, so entries from an earlier nav never leak into this one.
			inNav = true;
			inHeading = false;
			olDepth = 0;
			anchorDepth = 0;
			((StringBuilder) navState.primary).setLength(0);
			((ArrayList) navState.secondary).clear();
			String epubType = attrs.getValue("http://www.idpf.org/2007/ops", "type");
			navState.tertiary = epubType != null
				? Arrays.asList(HtmlUtil.WHITESPACE.split(epubType.trim()))
				: null;
		} else if (localName.contentEquals("ol")) {
			if (inNav) ++olDepth;
		} else if (localName.contentEquals("rp")) {
			if (inNav) ++rpDepth;
		} else if (localName.contentEquals("rt")) {
			if (inNav) ++rtDepth;
		} else if (localName.contentEquals("span")) {
			beginLink(attrs);
		}
	}
}
