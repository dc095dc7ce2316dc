package engine;

import ui.input.FlutterHost;

import android.content.Context;

import dart.DartEntrypoint;

import java.util.List;

/**
 * Used to convey options when creating new FlutterEngines. See
 * {@link EngineGroup#createEngine(EngineGroupOptions)}
 */
public final class EngineGroupOptions {

    /**
     * The host is stored unchanged as the engine's Context and handed to every FlutterEngine
     * created from these options.
     */
    public EngineGroupOptions(final FlutterHost context) {
        this.context = context;
    }

    /**
     * The Android context used to create the engine.
     */
    public final Context context;

    /**
     * The Dart entrypoint to run when creating a {@link FlutterEngine} in this
     * {@link EngineGroup}. When null, the "main" function of the app bundle is used.
     */
    public DartEntrypoint entrypoint;

    /**
     * The initial '/' delimited route to be pushed to the framework when running it.
     */
    public String initialRoute;

    /**
     * Arguments to be sent to the Dart entrypoint when the Dart entrypoint executes.
     */
    public List<String> dartArgs;

    /**
     * Both flags go unchanged to each FlutterEngine constructor in createEngine, whether that
     * engine is launched fresh or spawned.
     */
    public boolean autoRun = true;
    public boolean clearBackground = false;
}
