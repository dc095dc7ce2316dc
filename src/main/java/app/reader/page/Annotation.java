/*
 * Immutable highlight record of id, range text, type and color, rejected with NullPointerException
 * when any of the three strings is null and compared on all four fields.
 */
package app.reader.page;

import epub.cfi.EpubCfiUtil;

@SuppressWarnings("ClassNamingConvention")
public final class Annotation {
  public final String id;     // @NonNull

  public final String ranges; // @NonNull

  public final String type;   // @NonNull

  public final int color;

  public Annotation(String id, String ranges, String type, int color) {
    if (id == null || ranges == null || type == null) {
      throw new NullPointerException();
    }
    this.id = id;
    // Stored after collapseBrackets and then mergeRange, so equals and hashCode work on the
    // processed text rather than on the argument as given.
    this.ranges = EpubCfiUtil.mergeRange(EpubCfiUtil.collapseBrackets(ranges));
    this.type = type;
    this.color = color;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Annotation)) {
      return false;
    }
    Annotation that = (Annotation) other;
    return this.id.equals(that.id) &&
           this.ranges.equals(that.ranges) &&
           this.type.equals(that.type) &&
           this.color == that.color;
  }

  @Override
  public final int hashCode() {
    // Color is added after the last multiply instead of being scaled by another 31, and equal
    // annotations still hash alike.
    return ((527 * 31 + id.hashCode()) * 31 + ranges.hashCode()) * 31 + type.hashCode() + color;
  }
}
