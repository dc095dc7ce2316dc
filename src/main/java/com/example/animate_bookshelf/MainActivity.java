/*
 * Once the Flutter engine is configured, registers two method channels on its messenger, both
 * served by BookshelfMethodHandler: kind 0 answers the viewer channel and kind 1 answers the app
 * channel.
 */
package com.example.animate_bookshelf;

import app.viewer.BookshelfMethodHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter host: the bookshelf (Dart) opens the native viewer through VIEWER_CHANNEL and asks the app's
 * version through APP_CHANNEL.
 */
public class MainActivity extends FlutterActivity {
    public static final String VIEWER_CHANNEL = "animate_bookshelf/viewer";
    public static final String APP_CHANNEL = "animate_bookshelf/app";

    public MethodChannel methodChannel;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // The superclass's engine setup runs first, before the channels are added.
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // Only the viewer channel is kept in a field, so it stays reachable for calls into Dart;
        // the app channel keeps no reference once its handler is set.
        methodChannel = new MethodChannel(messenger, VIEWER_CHANNEL);
        methodChannel.setMethodCallHandler(new BookshelfMethodHandler(this, 0));
        new MethodChannel(messenger, APP_CHANNEL).setMethodCallHandler(new BookshelfMethodHandler(this, 1));
    }
}
