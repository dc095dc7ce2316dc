/*
 * Copies a PageList's extra metadata, its page links as an array used as the spine, its reading
 * direction and its labels into a fixed PublicationInfo view. An empty name or description becomes
 * a null label. The spine is an array built once here, so later changes to the page list are not
 * seen.
 */
package app.reader;

import epub.PublicationInfo;
import epub.Resource;
import epub.ResourceItem;
import epub.WritingMode;

public final class LayoutDirectionConfig implements PublicationInfo {
    public final ExtraInfo source;
    public final WritingMode direction;
    public final String      label;
    public final String      alternateLabel;
    public final ResourceItem[] sources;

    public LayoutDirectionConfig( PageList pageList ) {
        this.source   = pageList.source.metadata.extra;
        this.sources  = ( ResourceItem[] ) pageList.pageLinks.toArray( new ResourceItem[ 0 ] );
        this.direction = pageList.rightToLeft ? WritingMode.RIGHT_TO_LEFT : WritingMode.LEFT_TO_RIGHT;
        this.label     = pageList.name.isEmpty() ? null : pageList.name;
        this.alternateLabel = pageList.description.isEmpty() ? null : pageList.description;
    }

    @Override
    public final WritingMode getWritingMode() {
        return this.direction;
    }

    @Override
    public final Resource[] getSpine() {
        return this.sources;
    }

}
