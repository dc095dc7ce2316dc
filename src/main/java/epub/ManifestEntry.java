/*
 * Holds one manifest item's attributes as SaxItemHandler reads them: id and href are always set
 * there, while media type, fallback and properties may each be null.
 */
package epub;

/** One item of the package document's manifest. */
public final class ManifestEntry {
    public final String id;
    public final String href;
    public final String mediaType;
    public final String fallback;
    public final String properties;

    public ManifestEntry(String id, String href, String mediaType, String fallback, String properties) {
        this.id = id;
        this.href = href;
        this.mediaType = mediaType;
        this.fallback = fallback;
        this.properties = properties;
    }
}
