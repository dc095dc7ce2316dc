/*
 * Names the area a color setting applies to: page background or blank space.
 */
package app.reader.page;

@SuppressWarnings({"AlibabaEnumConstantsMustHaveComment", "ClassNamingConvention"})
public enum ColorTarget {
  BACKGROUND_COLOR,
  BLANK_SPACE_COLOR;
}
