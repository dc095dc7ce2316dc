/*
 * Builds a namespace-aware SAX parser that does not load external entities, external DTDs or
 * XInclude content, plus small helpers for heading tags and whitespace splitting.
 */
package epub;

import java.net.URI;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class HtmlUtil {
	public final SAXParser parser;

	public static final URI EMPTY_URI = URI.create("");

	public static final Pattern WHITESPACE = Pattern.compile("\\s+");
	/**
	 * True only for h1 through h6: exactly two characters, lowercase 'h', then a digit 1 to 6, so
	 * "h7", "H1" and "header" all give false.
	 */
	public static boolean isHeadingTag(String tag) {
		return tag.length() == 2 && tag.charAt(0) == 'h' &&
				'1' <= tag.charAt(1) && tag.charAt(1) <= '6';
	}

	public HtmlUtil() throws SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Android's parser knows only the http://xml.org/sax/features/ names and rejects this one.
			try {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException ignored) {
			}
			factory.setXIncludeAware(false);
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			// A configuration failure becomes an AssertionError, so the constructor only needs to
			// declare SAXException from the feature settings.
			throw new AssertionError(e);
		}
	}
}
