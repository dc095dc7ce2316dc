/*
 * Supplies a page's decoder, key, name and size.
 */
package app.pager;

import app.reader.page.AnnotationList;

public interface SlotSource {

  StringSource getDecoder();

  String getKey();

  String getName();

  AnnotationList getSize();
}
