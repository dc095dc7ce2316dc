/*
 * Two-way outcome callback; error takes the details before the message.
 */
package app.database.channel;

public interface ResultSink {
    void success(Object result);
    void error(Object errorDetails, String errorMessage);
}
