/*
 * Wraps an ImageResource, its package metadata and a position index as a SlotSource. getSize
 * computes the resource's link list once and caches it on the resource. SVG and XHTML resources
 * are parsed directly. XHTML with no links falls back to an embedded SVG object. Other types walk
 * up the parent chain to the first SVG or XHTML ancestor. getKey returns the resource's
 * description, or an error key when describing fails.
 */
package app.epub;

import app.pager.SlotSource;
import app.pager.StringSource;
import app.reader.page.AnnotationList;

import app.error.ResourceException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class EpubResource implements SlotSource {
    public final String[] types;
    public final boolean enabled;

    public final EpubMetadata metadata;
    public final ImageResource resource;
    public final EpubCfiMatcher options;

    public EpubResource(int index, EpubMetadata metadata, ImageResource resource, String type, String state) {
        options = new EpubCfiMatcher(index);

        this.metadata = metadata;
        this.resource = resource;

        // Splits on single spaces, so "a  b" yields an empty middle element; a null type leaves
        // types null.
        types = (type != null) ? type.split(" ") : null;
        // True when no state is given or it equals "yes" ignoring case; "no" or "" give false.
        enabled = (state == null) || "yes".equalsIgnoreCase(state);
    }

    @Override
    public AnnotationList getSize() {
        // A cached list is returned as is. Null results are never stored, so a failed computation
        // is retried on the next call.
        if (resource.linkList != null) {
            return resource.linkList;
        }

        try {
            String key = resource.baseUrl;
            AnnotationList list = null;
            String type = resource.mimeType;
            // Exact comparison: a type carrying parameters after the subtype would not count as
            // SVG.
            boolean isSvg = type != null && type.equals("image/svg+xml");

            if (isSvg) {
                list = resource.parseLinks(key);
            } else if (resource.isXhtml()) {
                list = resource.parseLinks(key);

                if (list.items.size() <= 0) {
                    String obj = null;

                    try {
                        // Parse and resource failures are swallowed, leaving obj null so the link
                        // list from parseLinks above is kept.
                        obj = resource.findSvgObject(key);
                    } catch (XmlPullParserException | ResourceException e) {
                    }

                    if (obj != null) {
                        list = resource.parseLinks(obj);
                    }
                }
            } else {
                ImageResource node = resource.parent;
                boolean found = false;

                // Walk the chain of linked resources for one that can provide links.
                while (node != null) {
                    String nodeKey = node.baseUrl;

                    // Reaching the resource itself ends the walk with found still false.
                    if (node == resource) {
                        break;
                    }

                    String nodeType = node.mimeType;
                    boolean nodeSvg = nodeType != null && nodeType.equals("image/svg+xml");

                    if (nodeSvg) {
                        // parseLinks runs on this resource but with the ancestor's key.
                        list = resource.parseLinks(nodeKey);
                        found = true;
                        break;
                    }

                    if (node.isXhtml()) {
                        list = resource.parseLinks(nodeKey);
                        // Found is set even when the ancestor yields no links, so the default list
                        // below is not used in that case.
                        found = true;

                        if (list.items.size() > 0) {
                            break;
                        }

                        String obj = null;

                        try {
                            obj = resource.findSvgObject(nodeKey);
                        } catch (XmlPullParserException | ResourceException e) {
                        }

                        if (obj != null) {
                            list = resource.parseLinks(obj);
                        }

                        break;
                    }

                    node = node.parent;
                }

                // Reached only when no SVG or XHTML ancestor exists before the chain ends.
                if (!found) {
                    list = new AnnotationList(1);
                }
            }

            if (list != null) {
                // The assignment caches the list on the resource and returns it in one step.
                return resource.linkList = list;
            }
        } catch (IOException e) {
        }

        // An IOException from any parse ends here, returning null.
        return null;
    }

    @Override
    public StringSource getDecoder() {
        return options;
    }

    @Override
    public String getName() {
        return resource.baseUrl;
    }

    @Override
    public String getKey() {
        try {
            return resource.describe();
        } catch (ResourceException e) {
            // The "//ERROR:" prefix marks keys produced when describe throws.
            String urlkey = resource.baseUrl;
            // For example, code 1010, index 3 and URL "a.xhtml" give "//ERROR:1010,3,a.xhtml".
            String primaryKey = e.code + "," + options.pageIndex + "," + urlkey;
            return "//ERROR:" + primaryKey;
        }
    }
}
