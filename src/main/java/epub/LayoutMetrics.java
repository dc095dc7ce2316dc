/*
 * Immutable set of seven layout levels, compared field by field. The hash folds each field through
 * CommandType.ordinal: it XORs the value in and multiplies by 7 between steps, by 49 after word
 * spacing. A zero field is skipped instead of being passed to ordinal. Fields that are equal give
 * equal ordinals, so equal objects hash alike.
 */
package epub;

import constraintsolver.CommandType;

import java.io.Serializable;

public final class LayoutMetrics implements Serializable {
    /**
     * Defaults in constructor order: line height 1, character spacing 1, word spacing 3, paragraph
     * spacing 2, page width 6, page height 2, margin 2.
     */
    public static final LayoutMetrics DEFAULT = new LayoutMetrics(1, 1, 3, 2, 6, 2, 2);
    public final int charSpacing;
    public final int lineHeight;
    public final int pageHeight;
    public final int pageMargin;
    public final int pageWidth;
    public final int paragraphSpacing;
    public final int wordSpacing;

    /**
     * Argument order differs from field declaration order: lineHeight, charSpacing, wordSpacing,
     * paragraphSpacing, pageWidth, pageHeight, pageMargin.
     */
    public LayoutMetrics(int lineHeight, int charSpacing, int wordSpacing, int paragraphSpacing, int pageWidth, int pageHeight, int pageMargin) {
        this.lineHeight = lineHeight;
        this.charSpacing = charSpacing;
        this.wordSpacing = wordSpacing;
        this.paragraphSpacing = paragraphSpacing;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageMargin = pageMargin;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LayoutMetrics)) {
            return false;
        }
        LayoutMetrics layoutMetrics = (LayoutMetrics) obj;
        return this.lineHeight == layoutMetrics.lineHeight && this.charSpacing == layoutMetrics.charSpacing && this.wordSpacing == layoutMetrics.wordSpacing && this.paragraphSpacing == layoutMetrics.paragraphSpacing && this.pageWidth == layoutMetrics.pageWidth && this.pageHeight == layoutMetrics.pageHeight && this.pageMargin == layoutMetrics.pageMargin;
    }

    @Override
    public final int hashCode() {
        int result = (this.lineHeight != 0 ? CommandType.ordinal(this.lineHeight) : 0) * 7;
        result = (this.charSpacing != 0 ? result ^ CommandType.ordinal(this.charSpacing) : result) * 7;
        result = (this.wordSpacing != 0 ? result ^ CommandType.ordinal(this.wordSpacing) : result) * 49;
        result = (this.paragraphSpacing != 0 ? result ^ CommandType.ordinal(this.paragraphSpacing) : result) * 7;
        result = (this.pageWidth != 0 ? result ^ CommandType.ordinal(this.pageWidth) : result) * 7;
        result = (this.pageHeight != 0 ? result ^ CommandType.ordinal(this.pageHeight) : result) * 7;
        return this.pageMargin != 0 ? result ^ CommandType.ordinal(this.pageMargin) : result;
    }
}
