/*
 * Builds a table-of-contents entry whose label is the first text node with whitespace runs
 * collapsed to single spaces, or empty when there are no nodes.
 */
package epub;

import android.net.Uri;

import java.net.URI;
import java.util.List;

public final class HeadingEntry extends ResourceItem {

  public final int depth;

  public HeadingEntry(int depth, int level, List<TextNode> nodes, URI href) {
    super(
        nodes.isEmpty() ? "" : nodes.get(0).text.replaceAll("((\\n|\\s)+)", " ").trim(),
        href,
        depth,
        null);
    this.depth = level;
  }

  @Override
  public Uri getUri() {
    return href;
  }
}
