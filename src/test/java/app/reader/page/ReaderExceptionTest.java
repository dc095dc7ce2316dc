/*
 * Checks ReaderException.typeOf against the codes of the resource, content and page-load
 * exceptions. Also checks the message text built from a type, and which codes ViewerException
 * treats as recoverable.
 */
package app.reader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.error.ContentException;
import app.error.PageLoadException;
import app.error.ResourceException;
import app.error.ViewerException;

import org.junit.Test;

/** Errors of the book sources reach the viewer as ReaderException types 1..16. */
public class ReaderExceptionTest {

    @Test
    public void resourceCodesMapToViewerErrorTypes() {
        assertEquals(1, ReaderException.typeOf(new ResourceException(1, null)));
        assertEquals(13, ReaderException.typeOf(new ResourceException(1001, null)));
        assertEquals(11, ReaderException.typeOf(new ResourceException(1007, null)));
        assertEquals(14, ReaderException.typeOf(new ContentException(1500, "p1.jpg", null)));
        assertEquals(15, ReaderException.typeOf(new PageLoadException(1501, "p1.jpg", null)));
        // A code with no mapping falls to type 16.
        assertEquals(16, ReaderException.typeOf(new ResourceException(999999, null)));
        // Type 14, the type that ContentException code 1500 maps to, is named
        // IMAGE_DECODING_FAILED in the message.
        assertEquals("ErrorType = IMAGE_DECODING_FAILED", new ReaderException(14, null).getMessage());
        // Only transient failures make the pager reload the page.
        assertTrue(ViewerException.isRecoverable(1501));
        assertFalse(ViewerException.isRecoverable(1500));
    }
}
