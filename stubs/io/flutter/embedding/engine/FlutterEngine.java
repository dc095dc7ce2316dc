// Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine (the Flutter engine can't be had here):
// it only holds the messenger of the method channels.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
