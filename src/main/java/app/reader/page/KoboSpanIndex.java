/*
 * Parses an XHTML stream into a TocNode tree of elements, storing text runs as length-only leaves,
 * and maps each span of class koboSpan by its node's href. parse moves a current node (locus)
 * down, sideways or up by comparing the parser depth with locus.levelCount(); the constructor then
 * drops spans with no first child, and load only opens the stream for parse.
 */
package app.reader.page;

import android.util.Xml;

import epub.EpubFileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class KoboSpanIndex {
	public final TocNode rootNode;
	public final HashMap spanMap;

	public KoboSpanIndex(TocNode rootNode, HashMap spanMap) {
		this.rootNode = rootNode;
		// Spans without a first child are dropped from the index.
		Iterator iterator = spanMap.entrySet().iterator();
		while (iterator.hasNext()) {
			if (((TocNode)((Map.Entry)iterator.next()).getValue()).childAtIndex(0) == null) {
				iterator.remove();
			}
		}

		this.spanMap = spanMap;
	}

	public static KoboSpanIndex load(EpubFileProvider provider, String path) throws IOException, XmlPullParserException {
		// try-with-resources closes the stream even when parsing fails; a null stream becomes a
		// bare IOException.
		try (InputStream stream = provider.getInputStream(path)) {
			if (stream == null) {
				throw new IOException();
			}

			return parse(stream);
		}
	}

	public static KoboSpanIndex parse(InputStream stream) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "utf-8");
		HashMap spans = new HashMap();
		TocNode locus = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			int depth = parser.getDepth();
			if (depth >= 1) {
				String name;
				String id;
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					// Only the outermost element is checked, and it must be html in any letter
					// case.
					if (depth == 1 && !"html".equalsIgnoreCase(name)) {
						throw new IllegalArgumentException("Invalid XHTML file");
					}

					id = parser.getAttributeValue(null, "id");
					if (locus == null) {
						locus = new TocNode(null, name, id);
					} else if (depth > locus.levelCount()) {
						ArrayList children = locus.children;
						if (children == null) {
							throw new UnsupportedOperationException();
						}
						locus = new TocNode(locus, name, id);
						children.add(locus);
					} else if (depth == locus.levelCount()) {
						TocNode parent = locus.parent;
						if (parent == null) {
							throw new IllegalStateException();
						}
						ArrayList children = parent.children;
						if (children == null) {
							throw new UnsupportedOperationException();
						}
						locus = new TocNode(parent, name, id);
						children.add(locus);
					} else {
						if (depth <= 1) {
							throw new IllegalArgumentException("Invalid XHTML file");
						}

						// Shallower: the new element is appended after the current node's ancestor
						// at this depth, under that ancestor's parent.
						TocNode parent = locus.ancestorAtDepth(depth).parent;
						if (parent == null) {
							throw new IllegalStateException();
						}
						ArrayList children = parent.children;
						if (children == null) {
							throw new UnsupportedOperationException();
						}
						locus = new TocNode(parent, name, id);
						children.add(locus);
					}

					if ("span".equalsIgnoreCase(name) && "koboSpan".equals(parser.getAttributeValue(null, "class"))) {
						// A repeated href replaces the earlier span, so the last one parsed wins.
						spans.put(locus.href, locus);
					}
				}

				// Text before any start tag is skipped; otherwise its length goes on the current
				// node or on its ancestor at the parser depth, and nothing is kept when the depth
				// exceeds levelCount().
				if (eventType == XmlPullParser.TEXT && locus != null) {
					if (depth < locus.levelCount()) {
						TocNode node = locus.ancestorAtDepth(depth);
						String text = parser.getText();
						if (node.leaves == null) {
							throw new UnsupportedOperationException();
						}
						node.leaves.add(new TocNode(node, text.length()));
					} else if (depth == locus.levelCount()) {
						String text = parser.getText();
						if (locus.leaves == null) {
							throw new UnsupportedOperationException();
						}
						locus.leaves.add(new TocNode(locus, text.length()));
					}
				}
			}
		}

		if (locus == null) {
			throw new IllegalArgumentException("Invalid XHTML file");
		} else {
			// Parsing ends on the last node read, so the root is found as its ancestor at depth 1.
			TocNode printNode = locus.parent != null ? locus.ancestorAtDepth(1) : locus;
			return new KoboSpanIndex(printNode, spans);
		}
	}
}
