package epub;

/**
 * A spine item of a publication: label is the id of the manifest item that is shown, itemId the
 * itemref's idref, spineIndex its CFI step (2, 4, 6 ...).
 */
public final class PageRef {
    public final PublicationLoader publication;
    public final String label;
    public final int spineIndex;
    public final String itemId;
    public final PropertyBag props;

    public PageRef(PublicationLoader publication, String label, int spineIndex, String itemId, PropertyBag props) {
        this.publication = publication;
        this.label = label;
        this.spineIndex = spineIndex;
        this.itemId = itemId;
        this.props = props;
    }
}
