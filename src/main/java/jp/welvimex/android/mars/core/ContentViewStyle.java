/*
 * Plain public fields with no constructor or logic, so nothing here checks ranges or nulls: an
 * unset int is 0, an unset boolean false and an unset object reference null, and any defaults or
 * limits come from the code that fills the object.
 */
package jp.welvimex.android.mars.core;

import color.ArgbColor;

/** The reading style sent to the engine by PagedSurfaceView.sendInitialSettings. */
public final class ContentViewStyle {
    public int layoutMode;
    /** Double-page spreads. */
    public boolean spreadEnabled;
    public int fontSize;
    public float fontScale;
    public float lineSpacing;
    public float textScale;
    /**
     * Each alignment is AUTO, which leaves the choice to the book, or FALLBACK, whose concrete
     * flag is true; a field that is never set stays null rather than AUTO.
     */
    public Alignment primaryAlignment;
    public Alignment secondaryAlignment;
    public Alignment blockAlignment;
    public Alignment imageAlignment;
    public ArgbColor textColor;
    public ArgbColor defaultTextColor;
    public ArgbColor backgroundColor;
    public ArgbColor pageBackgroundColor;
    public int linkColor;
    public int selectionColor;
    public int selectionTextColor;
    public int highlightColor;
    public int highlightTextColor;
    public int secondarySelectionColor;
    public int secondaryHighlightColor;
    public int searchColor;
    public int searchTextColor;
    public int viewBackgroundColor;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    /** Gap between neighbouring pages in pixels. */
    public int pageGap;
    public String fontFamily;
    public String fontStyle;
    public String fallbackFontFamily;
    public boolean applyPrimaryFont;
    public boolean applySecondaryFont;
    public String userStyleSheet;
    public String baseStyleSheet;
    public int columnMode;
    public boolean justifyText;
    public boolean justifyEnabled;
    public String resourceDir;
    public float headerOffset;
}
