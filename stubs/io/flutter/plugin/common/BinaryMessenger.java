// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter engine can't be had here).
// It carries decoded method calls instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from Java to the Dart side of the channel. */
    void send(String channel, MethodCall call);
}
