/*
 * Pairs a label with a value, and the constructor's first argument becomes the label.
 */
package app.reader.page;

public final class LabeledValue {
  public final String value;
  public final String label;

  public LabeledValue(String key, String value) {
    label = key;
    this.value = value;
  }
}
