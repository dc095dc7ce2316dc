// Stand-in for Flutter's io.flutter.plugin.common.MethodCall (the Flutter engine can't be had here).
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
