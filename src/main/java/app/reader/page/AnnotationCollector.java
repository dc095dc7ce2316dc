/*
 * Gathers highlight texts that arrive one call at a time, then rewrites the view's highlight list
 * in a single pass. Each collector fills one slot of texts and shares the arrival count and the
 * null flag with every collector built on the same one-element arrays. The call that brings the
 * count to keys.length rebuilds a JSON entry for each item whose change has a location. That same
 * call then tells the callback whether every text arrived non-null.
 */
package app.reader.page;

import android.graphics.Color;

import changes.ChangeEntry;
import com.talbeza.bookreader.BookPageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnnotationCollector implements ResultCallback {
  public final BookPageView view;
  public final String[] texts;
  public final int index;
  public final boolean[] hasNull;
  public final int[] counter;
  public final Annotation[] keys;
  public final Annotation[] items;
  public final ChangeEntry[] changes;
  public final ResultCallback callback;

  public AnnotationCollector(BookPageView view, String[] texts, int index, boolean[] hasNull,
           int[] counter, Annotation[] keys, Annotation[] items,
           ChangeEntry[] changes, ResultCallback callback) {
    this.view = view;
    this.texts = texts;
    this.index = index;
    this.hasNull = hasNull;
    this.counter = counter;
    this.keys = keys;
    this.items = items;
    this.changes = changes;
    this.callback = callback;
  }

  @SuppressWarnings("AlibabaUndefineMagicConstant")
  @Override
  public final void accept(Object value) {
    String text = (String) value;
    if (text != null) {
      texts[index] = text;
    } else {
      // A missing text is stored as empty so its entry still gets a text field, and the shared
      // flag turns the final result false.
      texts[index] = "";
      hasNull[0] = true;
    }
    int count = counter[0];
    count++;
    counter[0] = count;
    // Once every text has arrived, rebuild the highlight entries.
    if (count == keys.length) {
      // The loop is bounded by items.length but also indexes changes and texts, so both must be at
      // least as long. Items whose change has no location are left as they were.
      for (int idx = 0; idx < items.length; idx++) {
        if (changes[idx].location != null) {
          AnnotationList list = view.textHighlightData;
          Object[] skipped = new Object[4];
          Annotation item = items[idx];
          String itemText = texts[idx];
          int color = item.color;
          // Dropping entries with the same id first keeps the list from holding two entries for
          // one annotation.
          list.removeById(item.id);
          JSONArray rangesArray = new JSONArray();
          try {
            JSONObject obj = new JSONObject();
            obj.put("format", 1);
            obj.put("id", item.id);
            obj.put("type", item.type);
            obj.put("text", itemText);
            // A fixed locale keeps the alpha decimal point a dot. Example: color 0x80FF8000 gives
            // red 255, green 128, blue 0 and alpha 128 / 255, formatted as
            // rgba(255,128,0,0.501961).
            Locale us = Locale.US;
            skipped[0] = color >> 16 & 0xFF;
            skipped[1] = color >> 8 & 0xFF;
            skipped[2] = color & 0xFF;
            skipped[3] = Color.alpha(color) / 255.0f;
            obj.put("color", String.format(us, "rgba(%d,%d,%d,%f)", skipped));
            rangesArray.put(item.ranges);
            obj.put("ranges", rangesArray);
            list.items.add(obj);
          } catch (JSONException jsonEx) {
            throw new RuntimeException(jsonEx);
          }
        }
      }
      // True only when no text in the batch was null.
      Boolean hasValue = !hasNull[0];
      BookPageView.invokeCallback(callback, hasValue);
    }
  }
}
