/*
 * Reads the metadata section of an EPUB package document in one forward pass over a pull parser,
 * stopping at the closing metadata tag or the end of the document. Each start tag's name picks a
 * field. Title, creator, subject, language and publisher keep the first non-empty text found.
 * Identifiers are collected into a map keyed by their id attribute. A package tag sets the
 * version, the unique id and whether the layout prefix is declared. That flag gates which meta
 * values are kept, so it only takes effect if the package tag comes before them in the same pass.
 */
package app.epub;

import android.text.TextUtils;



import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The loosely typed fields hold the package metadata strings and an identifier map.
 */
public final class EpubMetadata {
    public Object entries;
    public Serializable version;
    public Serializable uniqueId;
    public Object title;
    public Object subject;
    public Object creator;
    public Object language;
    public Serializable publisher;
    public Serializable spread;
    public Object scroll;
    public Object orientation;
    public boolean fixedLayout;

    public EpubMetadata(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        entries = new HashMap<>();

        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // getName is null for text and other non-tag events; the null-safe equals here and the
            // continue below keep a null name from reaching the switch, which would throw.
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG && "metadata".equals(name)) {
                break;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            }

            switch (name) {
                case "subject":
                    // isEmpty is true for null or "", so a later subject element only replaces an
                    // earlier one whose text was empty.
                    if (TextUtils.isEmpty((String) subject)) {
                        subject = parser.nextText();
                    }
                    break;
                case "identifier": {
                    // A missing id attribute gives a null key, which HashMap accepts; a repeated
                    // id overwrites the earlier value.
                    String id = parser.getAttributeValue(null, "id");
                    // nextText leaves the parser on the matching end tag, so the loop's next call
                    // moves past it.
                    String value = parser.nextText();
                    ((HashMap) entries).put(id, value);
                    break;
                }
                case "language":
                    if (TextUtils.isEmpty((String) language)) {
                        language = parser.nextText();
                    }
                    break;
                case "package": {
                    version = parser.getAttributeValue(null, "version");
                    uniqueId = parser.getAttributeValue(null, "unique-identifier");
                    boolean layout = false;

                    // The layout vocabulary is only honoured when its prefix is declared on the package element.
                    String prefix = parser.getAttributeValue(null, "prefix");
                    if (prefix != null) {
                        // Matches "access:" at the start of the prefix or after whitespace, then
                        // one or more spaces and the quoted URI. For example, "rendition: X
                        // access: <URI>" matches, while "access:<URI>" does not, because " +"
                        // needs at least one space.
                        String regex = "(\\A|[ \\t\\n\\r]+)"
                                + Pattern.quote("access")
                                + ": +"
                                + Pattern.quote("http://www.access-company.com/2012/layout#")
                                + "[ \\t\\n\\r]*";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(prefix);
                        layout = matcher.find();
                    }
                    // Reassigned on every package tag, so a later package without the prefix turns
                    // the flag off again.
                    fixedLayout = layout;
                    break;
                }
                case "meta": {
                    String property = parser.getAttributeValue(null, "property");
                    // The text is read before the property is checked, so the element's content is
                    // consumed whichever branch runs.
                    String value = parser.nextText();
                    // This break leaves the switch only, skipping these two properties without
                    // touching any field.
                    if ("publication-type".equals(property) || "omf:version".equals(property)) {
                        break;
                    }
                    // Unlike the text fields, each matching meta overwrites the earlier value, so
                    // the last one wins.
                    if ("rendition:spread".equals(property)) {
                        spread = value;
                    } else if (fixedLayout && "access:scroll".equals(property)) {
                        scroll = value;
                    } else if (fixedLayout && "access:orientation".equals(property)) {
                        orientation = value;
                    }
                    break;
                }
                case "title":
                    if (TextUtils.isEmpty((String) title)) {
                        title = parser.nextText();
                    }
                    break;
                case "creator":
                    if (TextUtils.isEmpty((String) creator)) {
                        creator = parser.nextText();
                    }
                    break;
                case "publisher":
                    if (TextUtils.isEmpty((CharSequence) publisher)) {
                        publisher = parser.nextText();
                    }
                    break;
            }
        }
    }

    /**
     * Runs the constructor, which consumes parser events up to the end of the metadata element,
     * and returns the resulting object in both branches.
     */
    public static EpubMetadata parse(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        EpubMetadata metadata = new EpubMetadata(parser);

        if ((String) metadata.version != null && (String) metadata.uniqueId != null
                && metadata.entries != null && ((HashMap) metadata.entries).containsKey((String) metadata.uniqueId)) {
            return metadata;
        }

        return metadata;
    }
}
