/*
 * SAX handler for META-INF/container.xml that fills an EpubContainer. Each package rootfile
 * becomes a RootFile in rootFiles, and each XML comment resets the container's loaded flag from a
 * converter-release check.
 */
package epub;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public final class ContainerXmlHandler extends DefaultHandler2 {

	public final EpubContainer container;

	public ContainerXmlHandler(EpubContainer epubContainer) {
		this.container = epubContainer;
	}

	@Override
	public final void comment(char[] cArr, int i, int i4) throws SAXException {
		super.comment(cArr, i, i4);
		String str = new String(cArr, i, i4);
		// Flags output of converter releases up to 20121122.
		boolean oldConverter = str.matches(" Converter: release_[1-9][0-9]{7} .*")
				&& Integer.parseInt(str.substring(20, 28)) <= 20121122;
		this.container.loaded = oldConverter;
	}

	@Override
	public final void startElement(String str, String str2, String str3, Attributes attributes) throws SAXException {
		super.startElement(str, str2, str3, attributes);
		if (str.equals("urn:oasis:names:tc:opendocument:xmlns:container") && "rootfile".equals(str2)) {
			String value = attributes.getValue("full-path");
			String value2 = attributes.getValue("media-type");
			// A rootfile with no full-path, or with any other media type, is skipped.
			if (value != null && "application/oebps-package+xml".equals(value2)) {
				String value3 = attributes.getValue("http://www.w3.org/XML/1998/namespace", "id");
				EpubContainer epubContainer = this.container;
				epubContainer.rootFiles.add(new RootFile(epubContainer, value3, value));
			}
		}
	}
}
