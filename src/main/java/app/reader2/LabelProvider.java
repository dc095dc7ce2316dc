/*
 * Supplies a text label, resolved against a given Context.
 */
package app.reader2;

import android.content.Context;

public interface LabelProvider {

    String getLabel(Context context);
}
