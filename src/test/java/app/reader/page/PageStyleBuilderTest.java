/*
 * Builds a saved style in the order the reflow engine receives it: flag prefix, then default
 * stylesheet, then the user's CSS. Checks that prependStyle takes the default back out and that
 * parseFlag reads the flag.
 */
package app.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import jp.welvimex.android.mars.core.ViewSettings;

import org.junit.Test;

/** The stylesheet given to the reflow engine keeps the vertical-writing flag and the user's css. */
public class PageStyleBuilderTest {

    /**
     * The default stylesheet as saved between flag and CSS; the last case below shows that saved
     * text lacking it keeps only the flag.
     */
    private static final String DEFAULT_STYLE = "body { margin: 0; }html { word-wrap: break-word; line-break: strict;"
            + " line-height: 1.6; orphans: 1; widows: 1; }* { border-width: initial; outline-width: initial; }";

    @Test
    public void savedStyleGivesBackItsFlagAndExtraCss() {
        PageStyleBuilder builder = new PageStyleBuilder();
        builder.verticalWriting = true;
        builder.css = "p { color: red; }";
        ViewSettings saved = new ViewSettings();
        saved.author = builder.flagPrefix() + DEFAULT_STYLE + builder.css;
        assertEquals("/*~F:1*/p { color: red; }", PageStyleBuilder.prependStyle(saved));
        assertEquals(1, PageStyleBuilder.parseFlag(saved.author).x);
        assertEquals(8, PageStyleBuilder.parseFlag(saved.author).y);

        builder.verticalWriting = false;
        saved.author = builder.flagPrefix() + DEFAULT_STYLE + builder.css;
        assertEquals("p { color: red; }", PageStyleBuilder.prependStyle(saved));
        // A flag whose value is not a number gives the shared NO_FLAG instance.
        assertSame(PageStyleBuilder.NO_FLAG, PageStyleBuilder.parseFlag("/*~F:x*/"));

        saved.author = "/*~F:1*/custom only";
        assertEquals("without the default style only the flag stays", "/*~F:1*/", PageStyleBuilder.prependStyle(saved));
    }
}
