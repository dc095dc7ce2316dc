/*
 * Checks ValueHolder.parse on DOM position strings: a comma-separated path of name[index] steps
 * with an optional :offset that defaults to 0. Parse gives null for a step without an index, a
 * non-numeric offset or an empty string.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import toc.SpanLocator;

/** DOM positions as stored in "href#-dom-position-/start/end" locations. */
public class ValueHolderTest {

    @Test
    public void positionIsASpanPathAndAnOffset() {
        ValueHolder position = ValueHolder.parse("body[0],p[2]:5");
        SpanLocator[] path = (SpanLocator[]) position.value;
        assertEquals(2, path.length);
        assertEquals("p", path[1].title);
        assertEquals(2, path[1].index);
        assertEquals(5, position.offset);
        assertEquals(0, ValueHolder.parse("body[0]").offset);

        assertNull(ValueHolder.parse("body,p[2]:5"));
        assertNull(ValueHolder.parse("body[0]:x"));
        assertNull(ValueHolder.parse(""));
    }
}
