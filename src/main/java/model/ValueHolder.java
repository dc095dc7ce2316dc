package model;

/** A DOM position in a document: its span path (a toc.SpanLocator[] from the root) is the value. */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
