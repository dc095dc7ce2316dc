package model;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import toc.SpanLocator;

/** A DOM position in a document: its span path (a toc.SpanLocator[] from the root) is the value. */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public int offset;

    private static final Pattern STEP = Pattern.compile("([^,\\[\\]:]+)\\[(\\d+)\\]");

    /** "body[0],p[2]:5" is offset 5 in the third p of the first body; null when text is no position. */
    public static ValueHolder parse(String text) {
        int colon = text.lastIndexOf(':');
        String path = colon < 0 ? text : text.substring(0, colon);
        ArrayList<SpanLocator> steps = new ArrayList<>();
        for (String step : path.split(",", -1)) {
            Matcher matcher = STEP.matcher(step);
            if (!matcher.matches()) {
                return null;
            }
            try {
                steps.add(new SpanLocator(matcher.group(1), Integer.parseInt(matcher.group(2))));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        ValueHolder position = new ValueHolder(steps.toArray(new SpanLocator[0]));
        try {
            position.offset = colon < 0 ? 0 : Integer.parseInt(text.substring(colon + 1));
        } catch (NumberFormatException e) {
            return null;
        }
        return position;
    }
}
