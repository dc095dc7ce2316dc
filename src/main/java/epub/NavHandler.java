/*
 * SAX events are routed by namespace: NCX elements go to startNcx and endNcx, XHTML elements to
 * the nav and link tracking, and elements in other namespaces only reach the hidden-attribute
 * tracker. Character data fills the NCX text buffer first, otherwise the nav heading or the
 * current link text, and text inside rp or rt is dropped. Link state is reset by the outermost a
 * or span and turned into an entry when its nesting returns to zero; each nav end adds one Nav to
 * navList. The one-argument constructor leaves navList null, and NCX input fills headings instead.
 */
package epub;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns each XHTML nav element into one Nav entry in navList. The entry holds
 * the nav's links and its epub:type tokens. Made with a resolver alone, it reads an NCX document's
 * navMap into headings instead, in document order.
 */
public final class NavHandler extends DefaultHandler {
	/**
	 * Compared with each element's namespace URI to send it to the NCX handling.
	 */
	public static final String NCX = "http://www.daisy.org/z3986/2005/ncx/";
	public final HrefResolver provider;
	public final ArrayList navList;
	/**
	 * NCX entries in document order; a null slot is reserved when a navPoint opens and replaced
	 * when it closes, so a parent stays ahead of its children.
	 */
	public final ArrayList headings = new ArrayList();

	/**
	 * Sees every start and end tag before namespace routing, so its depth count stays balanced
	 * across all elements.
	 */
	public final HiddenFilter hiddenFilter = new HiddenFilter();
	// The current nav: its heading text, its entries and its epub:type names.
	public final StringBuilder heading = new StringBuilder();
	public final ArrayList entries = new ArrayList();
	public List names;
	// The current link: its text, target, level and epub:type names.
	public final StringBuilder linkText = new StringBuilder();
	public URI linkHref;
	public int linkLevel;
	public List linkTypes;
	// NCX navPoints still open, innermost last, and the text of the current text element.
	public final ArrayList navPoints = new ArrayList();
	public final StringBuilder ncxText = new StringBuilder();
	/**
	 * True between an NCX text start and end tag; while set, all character data goes to ncxText.
	 */
	public boolean inNcxText;

	/**
	 * State of one open navPoint: its reserved slot in headings, clamped playOrder, nesting depth
	 * (0 at top level), collected text nodes and first resolved content target.
	 */
	private static final class NavPoint {
		int position, playOrder, depth;
		final ArrayList nodes = new ArrayList();
		URI href;
	}

	public boolean inNav, inHeading;
	/**
	 * olDepth sets the link level, rpDepth and rtDepth above zero suppress text, and anchorDepth
	 * counts the a and span elements open within the current link.
	 */
	public int olDepth, rpDepth, rtDepth, anchorDepth;

	public NavHandler(HrefResolver provider) {
		this(provider, null);
	}

	public NavHandler(HrefResolver provider, ArrayList navList) {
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
		// Runs on each a or span end; only the close that brings anchorDepth to zero emits an
		// entry, with the text collapsed and trimmed, so "\n  Chapter\t1 " gives "Chapter 1". Ends
		// outside any link do nothing.
		if (anchorDepth > 0 && --anchorDepth == 0) {
			String label = linkText.toString().replaceAll("((\\n|\\s)+)", " ").trim();
			entries.add(new ResourceItem(
				label, linkHref, linkLevel, linkTypes));
		}
	}

	public void beginLink(Attributes attrs) {
		if (!inNav) return;
		// A nested a or span only supplies linkHref when the outer element had none, so a span
		// wrapper can take its target from an inner a while its text still goes to the outer link.
		if (anchorDepth++ > 0) {
			// Inside an existing anchor context
			if (linkHref == null) {
				String raw = attrs.getValue("href");
				URI href = null;
				if (raw != null) {
					href = provider.resolveHref(raw);
					if (href == null) {
						// An href that the resolver cannot resolve becomes the empty URI, which
						// keeps a present but unresolvable href apart from an absent one (null).
						href = HtmlUtil.EMPTY_URI;
					}
				}
				linkHref = href;
			}
			return;
		}
		// New top-level anchor
		linkText.setLength(0);
		linkHref = null;
		linkLevel = 0;
		linkTypes = null;
		// The epub:type value is split on whitespace into a list of names; when it is absent,
		// linkTypes is null.
		String epubType = attrs.getValue("http://www.idpf.org/2007/ops", "type");
		linkTypes =
			epubType != null ? Arrays.asList(HtmlUtil.WHITESPACE.split(epubType.trim())) : null;
		String rawHref = attrs.getValue("href");
		URI href = null;
		if (rawHref != null) {
			href = provider.resolveHref(rawHref);
			if (href == null) {
				href = HtmlUtil.EMPTY_URI;
			}
		}
		linkHref = href;
		// The first ol inside the nav gives level 0, and each deeper ol adds one, so olDepth 3
		// gives level 2; links before any ol are clamped to 0.
		int depth = Math.max(olDepth - 1, 0);
		if (depth < 0) {
			throw new IllegalArgumentException();
		}
		linkLevel = depth;
		boolean hidden = hiddenFilter.skipping;
	}

	private void startNcx(String localName, Attributes attrs) {
		// The innermost open navPoint, or null when no navPoint is open.
		NavPoint current = navPoints.isEmpty() ? null : (NavPoint) navPoints.get(navPoints.size() - 1);
		if (localName.equals("navPoint")) {
			NavPoint point = new NavPoint();
			// The entry keeps its place in document order; it is filled in when the navPoint ends.
			point.position = headings.size();
			headings.add(null);
			// Depth is the number of navPoints already open, so top-level points get 0.
			point.depth = navPoints.size();
			try {
				// A missing, non-numeric or negative playOrder gives 0, because a null attribute's
				// NullPointerException is caught with the parse failure; " 7 " gives 7 and "-3"
				// gives 0.
				point.playOrder = Math.max(Integer.parseInt(attrs.getValue("playOrder").trim()), 0);
			} catch (RuntimeException e) {
				point.playOrder = 0;
			}
			navPoints.add(point);
		} else if (localName.equals("text")) {
			inNcxText = true;
			ncxText.setLength(0);
		} else if (localName.equals("content") && current != null && current.href == null) {
			String src = attrs.getValue("src");
			current.href = src == null ? null : provider.resolveHref(src);
		}
	}

	private void endNcx(String localName) {
		// Each text end adds its collected text as one TextNode to the innermost navPoint; text
		// outside any navPoint is dropped.
		if (localName.equals("text")) {
			inNcxText = false;
			if (!navPoints.isEmpty()) {
				((NavPoint) navPoints.get(navPoints.size() - 1)).nodes.add(new TextNode(ncxText.toString()));
			}
		} else if (localName.equals("navPoint") && !navPoints.isEmpty()) {
			// Closing fills the slot reserved at open time, passing playOrder as the first
			// constructor argument and the nesting depth as the second.
			NavPoint point = (NavPoint) navPoints.remove(navPoints.size() - 1);
			headings.set(point.position, new HeadingEntry(point.playOrder, point.depth, point.nodes, point.href));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inNcxText) {
			ncxText.append(ch, start, length);
			return;
		}
		// Text inside rp or rt ruby annotations never reaches the heading or the link label.
		if (rpDepth > 0 || rtDepth > 0) return;
		if (inHeading) {
			heading.append(ch, start, length);
		} else if (anchorDepth > 0) {
			linkText.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// The hidden tracker gets the end before any early return, so its count matches the starts
		// it saw.
		hiddenFilter.endElement(uri, localName, qName);
		if (uri.equals(NCX)) {
			endNcx(localName);
			return;
		}
		if (!uri.contentEquals("http://www.w3.org/1999/xhtml")) return;
		if (HtmlUtil.isHeadingTag(localName)) {
			inHeading = false;
		} else if (localName.contentEquals("a")) {
			getText();
		} else if (localName.contentEquals("nav")) {
			// A nav end only counts when a nav is open; the current entries list and names go into
			// the new Nav.
			if (inNav) {
				inNav = false;
				String t = heading.length() != 0 ? heading.toString() : null;
				navList.add(new Nav(entries, names));
			}
		} else if (localName.contentEquals("ol")) {
			// Decreases on every XHTML ol end but only increases inside a nav, so it can drop
			// below zero; beginLink clamps the level to 0.
			--olDepth;
		} else if (localName.contentEquals("rp")) {
			if (inNav) --rpDepth;
		} else if (localName.contentEquals("rt")) {
			if (inNav) --rtDepth;
		} else if (localName.contentEquals("span")) {
			// A span closes a link the same way an a does, because beginLink opens one for both.
			getText();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		hiddenFilter.startElement(uri, localName, qName, attrs);
		if (uri.equals(NCX)) {
			startNcx(localName, attrs);
			return;
		}
		if (!uri.contentEquals("http://www.w3.org/1999/xhtml")) return;

		if (HtmlUtil.isHeadingTag(localName)) {
			if (inNav) {
				inHeading = true;
				// Each heading inside a nav starts on a new line in the heading buffer.
				heading.append('\n');
			}
		} else if (localName.contentEquals("a")) {
			beginLink(attrs);
		} else if (localName.contentEquals("img")) {
			// An img's alt text is used as its character data, under the same rp, rt and
			// heading-before-link rules as characters.
			String alt = attrs.getValue("alt");
			if (alt == null || rpDepth > 0 || rtDepth > 0) return;
			if (inHeading) {
				heading.append(alt);
			} else if (anchorDepth > 0) {
				linkText.append(alt);
			}
		} else if (localName.contentEquals("nav")) {
			// Opening a nav resets the heading, entries, ol and anchor counters and reads its
			// epub:type names; rpDepth and rtDepth are not reset.
			inNav = true;
			inHeading = false;
			olDepth = 0;
			anchorDepth = 0;
			heading.setLength(0);
			entries.clear();
			String epubType = attrs.getValue("http://www.idpf.org/2007/ops", "type");
			names = epubType != null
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
