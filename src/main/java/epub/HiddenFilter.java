/*
 * Tracks SAX element nesting under an element carrying a hidden attribute; skipping stays true
 * until that element's own end tag brings hiddenDepth back to zero.
 */
package epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class HiddenFilter extends DefaultHandler {
	public int hiddenDepth = 0;
	public boolean skipping = false;

	@Override
	public void startElement(String uri, String tag, String q, Attributes attrs) {
		if (skipping) {
			hiddenDepth++;
		} else if (attrs.getValue("hidden") != null) {
			skipping = true;
			hiddenDepth = 1;
		}
	}

	@Override
	public void endElement(String uri, String tag, String q) {
		if (skipping && --hiddenDepth == 0) {
			skipping = false;
		}
	}
}
