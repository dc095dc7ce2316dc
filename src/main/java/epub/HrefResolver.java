package epub;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

/** Resolves the references of a document against the document's own URI. */
public final class HrefResolver {
  public final URI base;

  public HrefResolver(URI base) {
    this.base = Objects.requireNonNull(base);
  }

  /**
   * Returns null when the path is not a valid URI.
   */
  public URI resolveHref(String path) {
    URI href;
    try {
      href = new URI(path);
    } catch (URISyntaxException e) {
      return null;
    }
    // Only a fully empty reference maps to the base. For example, "#note" has a fragment and is
    // resolved normally.
    String value = href.getRawPath();
    // Empty URIs are considered the base URI.
    if (value != null
        && value.isEmpty()
        && href.getScheme() == null
        && href.getRawAuthority() == null
        && href.getRawQuery() == null
        && href.getRawFragment() == null) {
      return base;
    }
    return base.resolve(href);
  }
}
