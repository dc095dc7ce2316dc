package epub;

import javax.xml.parsers.SAXParser;

import org.xml.sax.SAXException;

/** A parser for an NCX document and the resolver for its references. */
public final class NavParser {
    public final SAXParser reader;
    public final HrefResolver handler;

    public NavParser(HrefResolver resolver) throws SAXException {
        this.reader = new HtmlUtil().parser;
        this.handler = resolver;
    }
}
