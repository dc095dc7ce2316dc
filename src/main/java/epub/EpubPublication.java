/*
 * Builds a publication from an EPUB container and lays its spine out as pages. The constructor
 * reads META-INF/container.xml for the package path and parses the metadata. On the same parser,
 * parseManifest then fills the manifest map, the full and linear spines, the reading direction
 * and, from the first nav document found, the navigation entries. getItems walks the linear spine
 * and groups items into page pairs or standalone pages, using each item's spread properties and
 * isReversed(). Failures surface as ResourceException, rethrown unchecked.
 */
package epub;

import app.epub.AbstractPdfRenderer;
import app.epub.EpubMetadata;
import app.epub.EpubResource;
import app.epub.ImageResource;
import constraintsolver.CommandType;
import app.dialog.MessagingUtils;
import app.error.ResourceException;
import options.ReaderOptions;
import nav.NavigationEntry;
import app.pager.AbstractPdfSource;
import app.pager.SizeSpec;
import app.pager.PageItemSource;
import paths.BookPaths;
import java.io.BufferedReader;
import app.work.WorkUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EpubPublication extends PageItemSource {

	/**
	 * Manifest items keyed by title, the value that itemref idref and fallback are looked up
	 * against. A later item with the same title replaces the earlier one.
	 */
	public final HashMap manifestItems = new HashMap<>();

	/**
	 * Every itemref whose idref resolves, in spine order. Itemrefs that do not resolve are
	 * dropped.
	 */
	public final ArrayList spineItems = new ArrayList<>();

	/**
	 * Subset of spineItems that is shown as pages. Page counts and navigation indices refer to
	 * positions in this list.
	 */
	public final ArrayList linearSpineItems = new ArrayList<>();

	/**
	 * Entries of the highest-ranked nav element collected so far, each pointing at a linear spine
	 * index.
	 */
	public final ArrayList navigationItems = new ArrayList<>();

	/**
	 * 1 is rtl, 2 is ltr and 3 is default. 3 is also the value when the spine gives no direction
	 * or an unknown one, and isReversed treats 1 and 3 alike.
	 */
	public int pageProgressionDirection = 3;

	public final AbstractPdfRenderer loader;

	public final ReaderOptions options;

	public final String packagePath;

	public final EpubMetadata metadata;

	public EpubPublication(ContainerHandler containerHandler, ReaderOptions deadKeyCombiner) {
		try {
			if (containerHandler == null) {
				throw new IllegalArgumentException("loader is null");
			}
			this.loader = containerHandler;
			this.options = deadKeyCombiner;
			BufferedReader bomAwareReader = null;
			try {
				// A missing container.xml, or any parse or IO error in it, is reported as
				// ResourceException 3001. Problems with the package document use 3002.
				InputStream inputStream = containerHandler.openStream("META-INF/container.xml");
				if (inputStream == null) {
					throw new ResourceException(3001, null);
				}
				bomAwareReader = WorkUtils.openBomAwareReader(inputStream);
				this.packagePath = readPackagePath(bomAwareReader);
			} catch (XmlPullParserException | IOException e) {
				throw new ResourceException(3001, e);
			} finally {
				// Closing in finally releases the stream on both success and failure.
				MessagingUtils.closeQuietly(bomAwareReader);
			}
			try {
				InputStream inputStream = containerHandler.openStream(this.packagePath);
				if (inputStream == null) {
					throw new ResourceException(3002, null);
				}
				bomAwareReader = WorkUtils.openBomAwareReader(inputStream);
				XmlPullParser parser = WorkUtils.createXmlPullParser(bomAwareReader);
				// parseManifest starts from whatever event this call leaves the parser on. The two
				// calls must therefore share this parser and run in this order, and metadata must
				// be set first because EpubResource takes it.
				EpubMetadata epubMetadata = EpubMetadata.parse(parser);
				this.metadata = epubMetadata;
				String str = (String) epubMetadata.title;
				// Title and creator override name and description only when they are present.
				if (str != null) {
					this.name = str;
				}
				String str2 = (String) epubMetadata.creator;
				if (str2 != null) {
					this.description = str2;
				}
				parseManifest(containerHandler, parser);
			} catch (XmlPullParserException | IOException e) {
				throw new ResourceException(3002, e);
			} finally {
				MessagingUtils.closeQuietly(bomAwareReader);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Scans every element named rootfile, in any namespace, and returns the first full-path. A
	 * rootfile without full-path, or no rootfile at all, fails with 3001. Event codes follow
	 * XmlPullParser: 1 END_DOCUMENT, 2 START_TAG.
	 */
	public static String readPackagePath(BufferedReader bomAwareReader) throws IOException, XmlPullParserException {
		try {
			ArrayList arrayList = new ArrayList();
			XmlPullParser parser = WorkUtils.createXmlPullParser(bomAwareReader);
			for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
				if (eventType == 2 && "rootfile".equals(parser.getName())) {
					String attributeValue = parser.getAttributeValue(null, "full-path");
					if (attributeValue == null) {
						throw new ResourceException(3001, null);
					}
					arrayList.add(attributeValue);
				}
			}
			if (arrayList.isEmpty()) {
				throw new ResourceException(3001, null);
			}
			if (arrayList.size() <= 0) {
				throw new IllegalArgumentException();
			}
			return (String) arrayList.get(0);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Keeps at most one pending left item and one pending right item while walking
	 * linearSpineItems. Each addPageItems call receives the pending pair and the running index,
	 * and returns the index the next page takes.
	 */
	@Override
	public final List getItems() {
		ArrayList list = new ArrayList<>();
		ArrayList items = this.linearSpineItems;
		int size = items.size();
		EpubResource left = null;
		EpubResource right = null;
		int index = 0;
		for (int position = 0; position < size; position++) {
			EpubResource item = (EpubResource) items.get(position);
			String[] properties = item.types;
			EpubMetadata itemMetadata = item.metadata;
			// scroll restarts at 4 for every item. A standalone page whose scroll hints say both
			// keeps this value.
			int scroll = 4;
			// 1 = left, 2 = right, 3 = center, 4 = unspecified
			int pageSpread;
			pageSpreadFound:
			{
				// The first matching property wins, so an item listing both page-spread-left and
				// page-spread-right takes whichever comes first.
				if (properties != null) {
					for (String property : properties) {
						if (property.equals("page-spread-left")) {
							pageSpread = 1;
							break pageSpreadFound;
						}
						if (property.equals("page-spread-right")) {
							pageSpread = 2;
							break pageSpreadFound;
						}
						if (property.equals("rendition:page-spread-center")) {
							pageSpread = 3;
							break pageSpreadFound;
						}
					}
				}
				pageSpread = 4;
			}
			// 1 = none, 2 = landscape, 3 = portrait, 4 = both, 5 = auto
			int spread;
			spreadFound:
			{
				// Item properties take precedence over the metadata spread. Example: with no
				// rendition:spread-* property, metadata spread "landscape" gives 2, while "auto",
				// an unknown value or no value gives 5.
				if (properties != null) {
					for (String property : properties) {
						if (property.equals("rendition:spread-none")) {
							spread = 1;
							break spreadFound;
						}
						if (property.equals("rendition:spread-landscape")) {
							spread = 2;
							break spreadFound;
						}
						if (property.equals("rendition:spread-portrait")) {
							spread = 3;
							break spreadFound;
						}
						if (property.equals("rendition:spread-both")) {
							spread = 4;
							break spreadFound;
						}
					}
				}
				String spreadValue = (String) itemMetadata.spread;
				if (spreadValue != null) {
					int kind;
					switch (spreadValue) {
						case "auto":
							kind = 4;
							break;
						case "both":
							kind = 3;
							break;
						case "none":
							kind = 0;
							break;
						case "portrait":
							kind = 2;
							break;
						case "landscape":
							kind = 1;
							break;
						default:
							kind = -1;
							break;
					}
					if (kind == 0) {
						spread = 1;
					} else if (kind == 1) {
						spread = 2;
					} else if (kind == 2) {
						spread = 3;
					} else if (kind == 3) {
						spread = 4;
					} else {
						spread = 5;
					}
				} else {
					spread = 5;
				}
			}
			// Without spreads (or with portrait-only spreads) the page stands on its own.
			if (spread == 1 || spread == 3) {
				pageSpread = 3;
			}
			// The branches below switch on CommandType.ordinal(pageSpread), not on pageSpread
			// itself.
			int spreadOrdinal = CommandType.ordinal(pageSpread);
			if (spreadOrdinal != 0) {
				// Ordinal 1, reversed order: any pending pair is flushed and the item waits in the
				// right slot. Forward order: a pending right item is flushed first, then the item
				// is emitted as the right half beside any pending left item. left is cleared, and
				// the trailing right = null is skipped.
				if (spreadOrdinal == 1) {
					if (isReversed()) {
						index = addPageItems(list, left, right, index);
						right = item;
					} else {
						if (right != null) {
							index = addPageItems(list, left, right, index);
							left = null;
							right = null;
						}
						index = addPageItems(list, left, item, index);
					}
					left = null;
					continue;
				}
				if (spreadOrdinal != 2) {
					// Ordinals outside 0 to 3 skip the item and leave the pending pair untouched.
					if (spreadOrdinal != 3) {
						continue;
					}
					// Ordinal 3 fills pairs two at a time: reversed order fills right then left,
					// forward order fills left then right. The third item flushes the full pair
					// and starts a new one. Example, forward: A takes left, B takes right, and C
					// emits A|B and becomes the new left.
					if (isReversed()) {
						if (left == null) {
							if (right == null) {
								right = item;
								continue;
							}
							left = item;
							continue;
						}
						index = addPageItems(list, left, right, index);
						right = item;
						left = null;
						continue;
					}
					if (right == null) {
						if (left != null) {
							right = item;
							continue;
						}
						left = item;
						continue;
					}
					index = addPageItems(list, left, right, index);
					left = item;
				} else {
					// Ordinal 2 flushes the pending pair and gives the item its own SizeSpec, at
					// the index addPageItems returned, with the scroll and orientation hints
					// resolved below.
					int start = addPageItems(list, left, right, index);
					scrollFound:
					{
						scrollNone:
						{
							// Scroll properties count only for fixed-layout items, and the first
							// access:scroll-* property wins: horizontal gives 2, vertical 3, both
							// keeps 4 and none gives 1. Without such a property, metadata scroll
							// maps the same way, and none, an unknown value or no value gives 1.
							if (itemMetadata.fixedLayout && properties != null) {
								int length = properties.length;
								int k = 0;
								while (k < length) {
									String property = properties[k];
									switch (property) {
										case "access:scroll-horizontal":
											scroll = 2;
											break;
										case "access:scroll-vertical":
											scroll = 3;
											break;
										case "access:scroll-both":
											break;
										case "access:scroll-none":
											break scrollNone;
										default:
											k++;
											continue;
									}
									break scrollFound;
								}
							}
							String flow = (String) itemMetadata.scroll;
							if (flow != null) {
								int kind;
								switch (flow) {
									case "vertical":
										kind = 1;
										break;
									case "both":
										kind = 2;
										break;
									case "none":
										kind = 3;
										break;
									case "horizontal":
										kind = 0;
										break;
									default:
										kind = -1;
										break;
								}
								if (kind == 0) {
									scroll = 2;
									break scrollFound;
								}
								if (kind == 1) {
									scroll = 3;
									break scrollFound;
								}
								if (kind == 2) {
									break scrollFound;
								}
							}
						}
						scroll = 1;
					}
					int orientation;
					orientationFound:
					{
						// Orientation uses the same precedence: both, an unknown value or no value
						// gives 1, landscape gives 2 and portrait gives 3.
						if (itemMetadata.fixedLayout && properties != null) {
							int length = properties.length;
							int k = 0;
							while (k < length) {
								String property = properties[k];
								switch (property) {
									case "access:orientation-both":
										orientation = 1;
										break;
									case "access:orientation-portrait":
										orientation = 3;
										break;
									case "access:orientation-landscape":
										orientation = 2;
										break;
									default:
										k++;
										continue;
								}
								break orientationFound;
							}
						}
						String orientationValue = (String) itemMetadata.orientation;
						if (orientationValue != null) {
							int kind;
							switch (orientationValue) {
								case "landscape":
									kind = 0;
									break;
								case "portrait":
									kind = 1;
									break;
								case "both":
									kind = 2;
									break;
								default:
									kind = -1;
									break;
							}
							if (kind == 0) {
								orientation = 2;
							} else if (kind == 1) {
								orientation = 3;
							} else {
								orientation = 1;
							}
						} else {
							orientation = 1;
						}
					}
					// The next page's index is start + 1, so it follows this standalone page.
					list.add(new SizeSpec(item, 1, start, scroll, orientation));
					index = start + 1;
					left = null;
				}
			} else if (isReversed()) {
				if (left != null) {
					index = addPageItems(list, left, right, index);
					left = null;
					right = null;
				}
				index = addPageItems(list, item, right, index);
			} else {
				index = addPageItems(list, left, right, index);
				left = item;
			}
			// Reached by the ordinal 0 and 2 branches and by the forward ordinal 3 flush, so the
			// right slot is empty for the next item.
			right = null;
		}
		// Emits whatever pair is still pending after the last item.
		addPageItems(list, left, right, index);
		// A value of -1 in firstIndex means the start of the list, and -1 in secondIndex means
		// getPageCount().
		int start = this.firstIndex;
		int from = start != -1 ? start : 0;
		int end = this.secondIndex;
		return list.subList(from, end == -1 ? getPageCount() : end);
	}

	@Override
	public final AbstractPdfSource getRenderer() {
		return this.loader;
	}

	@Override
	public final int getPageCount() {
		// Counts linear spine items, not the pages getItems groups them into.
		return this.linearSpineItems.size();
	}

	@Override
	public final boolean isReversed() {
		int i = this.pageProgressionDirection;
		return i == 1 || i == 3;
	}

	/**
	 * Collects link entries from a nav document into navigationItems. A higher-ranked nav clears
	 * the entries and takes over. Once a toc is being collected, the method returns at its end tag
	 * or at the next nav start.
	 */
	public final void parseNavigation(BufferedReader bomAwareReader, ImageResource imageResource) throws IOException, XmlPullParserException {
		XmlPullParser parser = WorkUtils.createXmlPullParser(bomAwareReader);
		int eventType = parser.getEventType();
		// 3 = toc, 2 = landmarks, 1 = page-list, 0 = other
		int navType = -1;
		boolean inNav = false;
		for (; eventType != 1; eventType = parser.next()) {
			ArrayList entries = this.navigationItems;
			if (eventType == 2 && "nav".equals(parser.getName())) {
				int i6 = 0;
				while (i6 < parser.getAttributeCount()) {
					if (!"type".equals(parser.getAttributeName(i6))) {
						i6++;
						continue;
					}
					String attributeValue = parser.getAttributeValue(i6);
					int i7 = "toc".equals(attributeValue) ? 3 : "landmarks".equals(attributeValue) ? 2 : "page-list".equals(attributeValue) ? 1 : 0;
					// When a toc is already being collected, the next nav start ends parsing and
					// keeps the toc entries.
					if (navType == 3) {
						return;
					}
					// A nav that does not outrank the current one is not collected. Example:
					// landmarks after page-list clears the page-list entries, while page-list
					// after landmarks is ignored.
					if (navType < i7) {
						entries.clear();
						inNav = true;
						navType = i7;
					}
					break;
				}
				// A nav with no type attribute is collected only if no nav has been seen yet.
				if (navType == -1) {
					navType = 0;
					inNav = true;
				}
			} else if (eventType == 3 && "nav".equals(parser.getName())) {
				if (navType == 3) {
					return;
				}
				inNav = false;
			}
			if (inNav && eventType == 2 && "a".equals(parser.getName())) {
				ImageResource target = null;
				// The href is resolved against the nav document's own baseUrl and matched to a
				// manifest item by that item's baseUrl. The first match in HashMap order wins.
				String strB = BookPaths.normalizeHref(parser.getAttributeValue(null, "href"));
				String basePath = imageResource.baseUrl;
				if (strB != null) {
					String strC = BookPaths.resolvePath(basePath, strB, true);
					Iterator iterator = this.manifestItems.entrySet().iterator();
					while (iterator.hasNext()) {
						ImageResource value = (ImageResource) ((Map.Entry) iterator.next()).getValue();
						if (strC.equals(value.baseUrl)) {
							target = value;
							break;
						}
					}
				}
				// The entry's index is the target's position in linearSpineItems, so links to
				// manifest items outside the linear spine are dropped.
				if (target != null) {
					String id = target.title;
					int i8 = 0;
					while (true) {
						ArrayList spine = this.linearSpineItems;
						if (i8 >= spine.size()) {
							i8 = -1;
							break;
						}
						String str3 = ((EpubResource) spine.get(i8)).resource.title;
						if (str3 != null && str3.equals(id)) {
							break;
						}
						i8++;
					}
					if (i8 != -1) {
						// Text is gathered from every text event, including those of nested
						// elements, until this a's end tag at the same depth, then trimmed.
						// Example: <a><span>Chapter</span> 1</a> gives "Chapter 1".
						int depth = parser.getDepth();
						int next = parser.next();
						StringBuilder text = new StringBuilder();
						while (next != 3 || depth != parser.getDepth() || !"a".equals(parser.getName())) {
							if (parser.getEventType() == 4) {
								text.append(parser.getText());
							}
							next = parser.next();
						}
						entries.add(new NavigationEntry(text.toString().trim(), i8));
					}
				}
			}
		}
	}

	/**
	 * Reads the manifest up to </manifest> and then the spine up to </spine>. After that it links
	 * fallbacks and parses the first nav document.
	 */
	public final void parseManifest(AbstractPdfRenderer abstractPdfRenderer, XmlPullParser parser) {
		try {
			HashMap map = new HashMap();
			HashMap items = this.manifestItems;
			BufferedReader bomAwareReader = null;
			for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
				String name = parser.getName();
				if (eventType == 3) {
					if ("manifest".equals(name)) {
						break;
					}
				}
				if (eventType == 2 && "item".equals(name)) {
					String attributeValue = parser.getAttributeValue(null, "id");
					String attributeValue2 = parser.getAttributeValue(null, "href");
					// An item lacking id or href aborts the whole load with 3002.
					if (attributeValue == null || attributeValue2 == null) {
						throw new ResourceException(3002, null);
					}
					ImageResource imageResource = new ImageResource(abstractPdfRenderer, this.packagePath, attributeValue, attributeValue2, parser.getAttributeValue(null, "media-type"), parser.getAttributeValue(null, "properties"));
					String[] strArr = imageResource.properties;
					if (strArr != null) {
						for (String str2 : strArr) {
							if ("cover-image".equals(str2)) {
								break;
							}
						}
					}
					items.put(imageResource.title, imageResource);
					String attributeValue3 = parser.getAttributeValue(null, "fallback");
					// Fallbacks are set aside and linked after both loops, because the fallback
					// target may appear later in the manifest.
					if (attributeValue3 != null && !attributeValue3.isEmpty()) {
						map.put(imageResource, attributeValue3);
					}
				}
			}
			// The spine scan starts at the event where the manifest loop stopped. If no
			// </manifest> was found, that event is END_DOCUMENT, the spine is never read, and the
			// empty linear spine fails with 1007.
			int eventType2 = parser.getEventType();
			int index = 0;
			ArrayList arrayList = this.linearSpineItems;
			while (eventType2 != 1) {
				String name2 = parser.getName();
				if (eventType2 == 3) {
					if ("spine".equals(name2)) {
						break;
					}
				}
				if (eventType2 == 2) {
					switch (name2) {
						case "spine": {
							String attributeValue4 = parser.getAttributeValue(null, "page-progression-direction");
							// Matches the attribute against rtl, ltr and default for values 1, 2
							// and 3. No match, including a missing attribute, leaves 3.
							int[] iArrE = CommandType.values(3);
							int length = iArrE.length;
							int i4 = 0;
							int i3;
							while (true) {
								if (i4 >= length) {
									i3 = 3;
									break;
								}
								i3 = iArrE[i4];
								String str3;
								if (i3 == 1) {
									str3 = "rtl";
								} else if (i3 == 2) {
									str3 = "ltr";
								} else if (i3 == 3) {
									str3 = "default";
								} else {
									throw null;
								}
								if (str3.equals(attributeValue4)) {
									break;
								}
								i4++;
							}
							this.pageProgressionDirection = i3;
							break;
						}
						case "itemref": {
							// An itemref with an unknown idref is skipped without advancing index,
							// so index counts only resolved itemrefs.
							ImageResource imageResource3 = (ImageResource) items.get(parser.getAttributeValue(null, "idref"));
							if (imageResource3 != null) {
								EpubResource epubResource = new EpubResource(index, this.metadata, imageResource3, parser.getAttributeValue(null, "properties"), parser.getAttributeValue(null, "linear"));
								this.spineItems.add(epubResource);
								// With options.mode 1, only enabled resources join the linear
								// spine, while spineItems always receives them.
								if (1 != this.options.mode || epubResource.enabled) {
									arrayList.add(epubResource);
								}
								index++;
							}
							break;
						}
						default:
							break;
					}
				}
				eventType2 = parser.next();
			}
			for (ImageResource imageResource4 : (Set<ImageResource>) map.keySet()) {
				// A fallback id that names no manifest item leaves parent null.
				imageResource4.parent = (ImageResource) items.get(map.get(imageResource4));
			}
			if (arrayList.isEmpty()) {
				throw new ResourceException(1007, null);
			}
			// Only the first manifest item in HashMap order that carries the nav property is
			// parsed. A read or parse failure there leaves the navigation list as far as it got
			// and does not fail the load.
			for (String str4 : (Set<String>) items.keySet()) {
				ImageResource imageResource5 = (ImageResource) items.get(str4);
				if (imageResource5 != null) {
					String[] properties = imageResource5.properties;
					if (properties != null) {
						for (String str5 : properties) {
							if ("nav".equals(str5)) {
								try {
									InputStream inputStream = abstractPdfRenderer.openStream(imageResource5.baseUrl);
									if (inputStream == null) {
										throw new FileNotFoundException();
									}
									bomAwareReader = WorkUtils.openBomAwareReader(inputStream);
									parseNavigation(bomAwareReader, imageResource5);
								} catch (IOException | XmlPullParserException e) {
									return;
								} finally {
									MessagingUtils.closeQuietly(bomAwareReader);
								}
								return;
							}
						}
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
