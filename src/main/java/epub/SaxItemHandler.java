/*
 * Acts as one of the root handler's handlers. It reacts only to OPF item elements directly under
 * manifest and stores each one as a ManifestEntry in the parser's itemsById.
 */
package epub;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/** Reads the manifest items by id; the first item with the nav property is the navigation document. */
final class SaxItemHandler extends SaxHandlerBase {
    SaxItemHandler(PackageDocumentParser parser) {
        super(parser);
    }

    @Override
    void start(ArrayList path, String uri, String name, Attributes attributes) {
        // Depth 3 with "manifest" at position 1 means root/manifest/item; the root's name is not
        // checked here.
        if (path.size() != 3 || !"manifest".equals(path.get(1)) || !OPF.equals(uri) || !"item".equals(name)) {
            return;
        }
        String id = attributes.getValue("id");
        String href = attributes.getValue("href");
        // An item without an id or an href is skipped entirely.
        if (id == null || href == null) {
            return;
        }
        String properties = attributes.getValue("properties");
        ManifestEntry entry = new ManifestEntry(id, href, attributes.getValue("media-type"), attributes.getValue("fallback"), properties);
        PackageDocumentParser parser = this.parser;
        // An item whose id repeats replaces the earlier entry in the map.
        parser.itemsById.put(id, entry);
        // The nav name goes through the declared prefixes before hasProperty sees it. Once
        // itemHandler is set, no later item is checked.
        if (parser.itemHandler == null && parser.hasProperty(parser.resolveName("nav"), properties)) {
            parser.itemHandler = entry;
        }
    }
}
