package epub;

/**
 * A spine reference: itemId is an itemref's idref (value its own id, properties set when it is
 * not linear); idref is the spine's toc attribute, the id of the NCX item.
 */
public final class MetadataHandler {
    public final String itemId;
    public final String value;
    public final PropertyBag properties;
    public final String idref;

    public MetadataHandler(String itemId, String value, PropertyBag properties, String idref) {
        this.itemId = itemId;
        this.value = value;
        this.properties = properties;
        this.idref = idref;
    }
}
