package app.reader;

import content.ContentSource;
import epub.PublicationInfo;
import epub.Resource;
import epub.WritingMode;

/**
 * Snapshot of a PageList as PublicationInfo. All values are read once, in the constructor.
 */
public final class LayoutDirectionConfig implements PublicationInfo {
    public final ContentSource source;
    public final WritingMode direction;
    public final String      label;
    public final String      alternateLabel;
    public final PromptDialogFragment[] sources;

    public LayoutDirectionConfig( PageList pageList ) {
        this.source   = (( BookManifest ) pageList.source.manifest ).extra;
        this.sources  = ( PromptDialogFragment[] ) pageList.pageLinks.toArray( new PromptDialogFragment[ 0 ] );
        this.direction = pageList.rightToLeft ? WritingMode.RIGHT_TO_LEFT : WritingMode.LEFT_TO_RIGHT;
        // Empty labels are stored as null, so readers only need to test for null.
        this.label     = pageList.label.isEmpty() ? null : pageList.label;
        this.alternateLabel = pageList.alternateLabel.isEmpty() ? null : pageList.alternateLabel;
    }

    @Override
    public final WritingMode getWritingMode() {
        return this.direction;
    }

    @Override
    public final Resource[] getSpine() {
        // The stored array itself is returned, not a copy.
        return this.sources;
    }

}
