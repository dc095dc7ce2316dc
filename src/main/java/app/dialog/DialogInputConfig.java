/*
 * Serializable holder for an input field's starting text and its hint.
 */
package app.dialog;

import java.io.Serializable;

public final class DialogInputConfig implements Serializable {
   public String inputText;
   public CharSequence inputHint;
}
