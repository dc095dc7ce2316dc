/*
 * Exception whose message is built from a Play services Status, or supplied directly with an
 * optional cause.
 */
package app.ipc;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {
  public StatusException(Status status) {
    super(describe(status));
  }

  // Builds "<code>: <message>", using an empty message when the status has none.
  private static String describe(Status status) {
    int statusCode = status.h;
    String statusMessage = status.i;
    if (statusMessage == null) {
      statusMessage = "";
    }
    int codeLength = String.valueOf(statusCode).length();
    int messageLength = String.valueOf(statusMessage).length();
    // The buffer capacity matches the result length exactly; code 7 with a null message yields "7:
    // ".
    return new StringBuilder(codeLength + 2 + messageLength).append(statusCode).append(": ").append(statusMessage).toString();
  }

  public StatusException(String str) {
    super(str);
  }

  public StatusException(String str, Throwable th) {
    super(str, th);
  }
}
