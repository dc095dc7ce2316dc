/*
 * Works across start and end. Start of an OPF meta stores its property and refines attributes in
 * fields, and the matching end files the trimmed text under them. An EPUB 2 name/content meta is
 * filed at start, because its value sits in an attribute. Values in parser.loaded are lists per
 * key, so repeated metas accumulate; titles and creators grow arrays one element at a time.
 */
package epub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads the metadata element: titles, creators, and each meta value by its property (or, for
 * EPUB 2 metas, its name); refining metas go to refinements by the refined id. rendition:flow
 * sets the parser's scroll values.
 */
final class SaxMetaHandler extends SaxHandlerBase {
    /**
     * Hold the current meta's attributes between its start and its end.
     */
    private String property;
    private String refines;

    SaxMetaHandler(PackageDocumentParser parser) {
        super(parser);
    }

    @Override
    void start(ArrayList path, String uri, String name, Attributes attributes) {
        if (path.size() == 3 && "metadata".equals(path.get(1)) && OPF.equals(uri) && "meta".equals(name)) {
            this.property = attributes.getValue("property");
            this.refines = attributes.getValue("refines");
            String metaName = attributes.getValue("name");
            String content = attributes.getValue("content");
            // A meta that has both property and name is handled as a property meta only.
            if (this.property == null && metaName != null && content != null) {
                put(this.parser.loaded, metaName, content);
            }
        }
    }

    @Override
    void end(ArrayList path, String uri, String name, String text) {
        // Only direct children of metadata, at depth 3, are handled.
        if (path.size() != 3 || !"metadata".equals(path.get(1))) {
            return;
        }
        PackageDocumentParser parser = this.parser;
        if (DC.equals(uri) && "title".equals(name)) {
            // parser.titles and parser.authors must already be arrays, even if empty, because
            // copying a null array throws.
            parser.titles = append(parser.titles, text);
        } else if (DC.equals(uri) && "creator".equals(name)) {
            parser.authors = append(parser.authors, text);
        } else if (OPF.equals(uri) && "meta".equals(name) && this.property != null) {
            if (this.refines != null) {
                // "#c1" and "c1" both refine the id "c1".
                String id = this.refines.startsWith("#") ? this.refines.substring(1) : this.refines;
                HashMap values = (HashMap) parser.refinements.get(id);
                if (values == null) {
                    values = new HashMap();
                    parser.refinements.put(id, values);
                }
                // A repeated property for the same id keeps only the last text, unlike the lists
                // in loaded.
                values.put(this.property, text);
            } else {
                put(parser.loaded, this.property, text);
                String resolved = parser.resolveName(this.property);
                String rendition = (String) parser.prefixes.get("rendition");
                // This matches only when the resolved name equals the rendition prefix's IRI
                // followed by "flow"; without a declared rendition prefix, no flow is read.
                if (resolved != null && rendition != null && resolved.equals(rendition + "flow")) {
                    // 1 scrolled-continuous, 2 scrolled-doc, 3 paginated, 4 auto.
                    int flow = Arrays.asList("scrolled-continuous", "scrolled-doc", "paginated", "auto").indexOf(text) + 1;
                    parser.scrollMode = flow;
                    // scrollMode and spread both receive the same code.
                    parser.spread = flow;
                }
            }
            this.property = null;
            this.refines = null;
        }
    }

    /**
     * Creates the list on a key's first value and keeps the values in document order.
     */
    private static void put(HashMap map, String key, String value) {
        List values = (List) map.get(key);
        if (values == null) {
            values = new ArrayList();
            map.put(key, values);
        }
        values.add(value);
    }

    private static String[] append(String[] values, String value) {
        String[] result = Arrays.copyOf(values, values.length + 1);
        result[values.length] = value;
        return result;
    }
}
