/*
 * Immutable holder for a run of text collected from an NCX text element.
 */
package epub;

/** Plain text. */
public final class TextNode {
  public final String text;

  public TextNode(String text) {
    this.text = text;
  }
}
