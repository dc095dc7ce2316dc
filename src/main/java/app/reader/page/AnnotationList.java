/*
 * Holds highlight entries as JSONObject items, lets callers drop entries by id, and for kind 0
 * renders the whole list as a JSON array string.
 */
package app.reader.page;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AnnotationList {
  public final ArrayList items;
  public final int kind;

  public void removeById(String targetId) {
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      JSONObject json = (JSONObject) iterator.next();
      String id = json.optString("id");
      // Every match is removed, not just the first, so duplicate ids all go.
      if (targetId.contentEquals(id)) {
        iterator.remove();
      }
    }
  }

  @Override
  @SuppressWarnings("AlibabaAvoidStartWithDollar")
  public String toString() {
    // Only kind 0 has a JSON form, and other kinds fall back to Object's identity string.
    if (kind != 0) {
      return super.toString();
    }
    JSONArray arr = new JSONArray();
    for (Object item : items) {
      arr.put((JSONObject) item);
    }
    return arr.toString();
  }

  public AnnotationList(int kind) {
    this.kind = kind;
    items = new ArrayList();
  }
}
