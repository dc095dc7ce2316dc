package app.model;

import app.reader.page.Annotation;

/**
 * One row of the marker table: the annotation (id, ranges, type, colour) and the marked text.
 */
public final class MarkerData extends ItemData {
    public final Annotation annotation;
    public final String text;

    public MarkerData(String contentKey, Annotation annotation, String text, String memo, String creationDate) {
        super(contentKey, memo, creationDate);
        this.annotation = annotation;
        this.text = text;
    }
}
