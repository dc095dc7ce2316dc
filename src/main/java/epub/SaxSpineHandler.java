/*
 * Reacts only to OPF elements. The spine's attributes set the parser's NCX reference and writing
 * mode, and each itemref with an idref is appended to spineItems in document order.
 */
package epub;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * Reads the spine: its toc (NCX) reference and page progression direction, and each itemref in
 * order.
 */
final class SaxSpineHandler extends SaxHandlerBase {
    SaxSpineHandler(PackageDocumentParser parser) {
        super(parser);
    }

    @Override
    void start(ArrayList path, String uri, String name, Attributes attributes) {
        if (!OPF.equals(uri)) {
            return;
        }
        PackageDocumentParser parser = this.parser;
        // Depth 2 means spine sits directly under the root; the root's name is not checked here.
        if (path.size() == 2 && "spine".equals(name)) {
            String toc = attributes.getValue("toc");
            if (toc != null) {
                // Only idref is filled, with the toc id. Without a toc attribute, metadataHandler
                // keeps its earlier value.
                parser.metadataHandler = new MetadataHandler(null, null, null, toc);
            }
            String direction = attributes.getValue("page-progression-direction");
            // A missing or different direction leaves writingModeValue unchanged.
            if ("rtl".equals(direction)) {
                parser.writingModeValue = WritingMode.RIGHT_TO_LEFT;
            } else if ("ltr".equals(direction)) {
                parser.writingModeValue = WritingMode.LEFT_TO_RIGHT;
            }
        } else if (path.size() == 3 && "spine".equals(path.get(1)) && "itemref".equals(name)) {
            String idref = attributes.getValue("idref");
            if (idref == null) {
                return;
            }
            String properties = attributes.getValue("properties");
            // A bag exists only for linear="no"; the properties of linear itemrefs are not kept.
            PropertyBag bag = "no".equals(attributes.getValue("linear")) ? new PropertyBag(properties) : null;
            parser.spineItems.add(new MetadataHandler(idref, attributes.getValue("id"), bag, null));
        }
    }
}
