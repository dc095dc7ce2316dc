package epub;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Element handler of the package document. The no-argument form is the root: it keeps the path of
 * open elements and the text of the current one, and hands every element on to its handlers. The
 * base handler itself reads the package element's prefix declarations.
 */
public class SaxHandlerBase extends DefaultHandler {
    public static final String OPF = "http://www.idpf.org/2007/opf";
    public static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final Pattern PREFIX = Pattern.compile("([^\\s:]+):\\s+(\\S+)");

    public final PackageDocumentParser parser;
    public ArrayList handlers;
    public final ArrayList path = new ArrayList();
    public final StringBuilder text = new StringBuilder();

    public SaxHandlerBase() {
        this.parser = null;
    }

    public SaxHandlerBase(PackageDocumentParser parser) {
        this.parser = parser;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        this.path.add(localName);
        this.text.setLength(0);
        for (Object handler : this.handlers) {
            ((SaxHandlerBase) handler).start(this.path, uri, localName, attributes);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        this.text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = this.text.toString().trim();
        for (Object handler : this.handlers) {
            ((SaxHandlerBase) handler).end(this.path, uri, localName, value);
        }
        this.path.remove(this.path.size() - 1);
        this.text.setLength(0);
    }

    /** path holds the local names of the open elements, this one last. */
    void start(ArrayList path, String uri, String name, Attributes attributes) {
        if (path.size() == 1 && OPF.equals(uri) && "package".equals(name)) {
            String prefix = attributes.getValue("prefix");
            if (prefix != null) {
                Matcher matcher = PREFIX.matcher(prefix);
                while (matcher.find()) {
                    this.parser.prefixes.put(matcher.group(1), matcher.group(2));
                }
            }
        }
    }

    void end(ArrayList path, String uri, String name, String text) {
    }
}
