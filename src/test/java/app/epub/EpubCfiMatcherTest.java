package app.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Page positions of an image list: page N is the spine step 2(N+1) of an EPUB CFI. */
public class EpubCfiMatcherTest {

    @Test
    public void pageMatchesItsOwnSpineStepOnly() {
        EpubCfiMatcher page = new EpubCfiMatcher(3);
        assertEquals("epubcfi(/6/8)", page.get());
        assertTrue(page.accepts("epubcfi(/6/8)"));
        assertTrue(page.accepts("epubcfi(/6/8!/4/2:10)"));

        assertFalse(page.accepts("epubcfi(/6/6)"));
        assertFalse(page.accepts("epubcfi(/6/9)"));
        assertFalse(page.accepts("epubcfi(/6/08)"));
        assertFalse(page.accepts("epubcfi(/4/8)"));
        assertFalse(page.accepts("page-8"));
        assertTrue(new EpubCfiMatcher(0).accepts("epubcfi(/6/2)"));
    }
}
