/*
 * Holds one navigation entry: its id as display text, a non-negative index and an optional link
 * converted to an Android Uri.
 */
package epub;

import android.net.Uri;

import java.net.URI;
import java.util.List;
import java.util.Objects;

public class ResourceItem implements Resource {
    public final String id;
    public final int index;
    public final Uri href;

    public ResourceItem(String id, URI href, int index, List<String> list) {
        Objects.requireNonNull(id);
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        this.id = id;
        // A null href stays null; others go through their ASCII form, so non-ASCII characters
        // arrive percent-encoded.
        this.href = href == null ? null : Uri.parse(href.toASCIIString());
        this.index = index;
        PublicationLoader.unmodifiableCopy(list);
    }

    @Override // epub.Resource
    public final String getText() {
        return this.id;
    }

    @Override // epub.Resource
    public Uri getUri() {
        return this.href;
    }
}
