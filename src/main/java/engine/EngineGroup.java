package engine;

import ui.input.FlutterHost;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.t_2;

import app.bridge.PluginBridge;
import loader.FlutterLoader;
import dart.DartEntrypoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a group of {@link FlutterEngine}s. The first engine is created and run directly;
 * later engines are spawned from the first one.
 *
 * <p>An engine is removed from the group when it is destroyed.
 */
public final class EngineGroup {

    /**
     * Index 0 is the source that every later engine spawns from. Destroyed engines are removed, so
     * the next remaining engine becomes the source.
     */
    public final ArrayList<FlutterEngine> engines = new ArrayList<>();

    /**
     * Makes sure the shared {@link FlutterLoader} has been initialized.
     */
    public EngineGroup(final FlutterHost context, String[] dartVmArgs) {
        // Loader initialization runs only when it has not happened yet. Once the loader is
        // initialized, the dartVmArgs passed to a later group are ignored.
        FlutterLoader loader = (FlutterLoader) PluginBridge.getInstance().primaryLoader;
        if (!loader.initialized) {
            loader.startInitialization(context.getApplicationContext());
            loader.ensureInitializationComplete(context.getApplicationContext(), dartVmArgs);
        }
    }

    /**
     * Creates and runs a new {@code FlutterEngine} using the given {@code options}.
     */
    public final FlutterEngine createEngine(EngineGroupOptions options) {
        Context context = options.context;
        DartEntrypoint entrypoint = options.entrypoint;
        String initialRoute = options.initialRoute;
        List<String> dartArgs = options.dartArgs;
        t_2 platformViewsController = new t_2();
        boolean autoRun = options.autoRun;
        boolean clearBackground = options.clearBackground;

        // The default entrypoint reads appBundlePath from the loader settings, so the loader must
        // already be initialized.
        if (entrypoint == null) {
            FlutterLoader loader = (FlutterLoader) PluginBridge.getInstance().primaryLoader;
            if (!loader.initialized) {
                throw new AssertionError(
                        "DartEntrypoints can only be created once a FlutterEngine is created.");
            }

            entrypoint = new DartEntrypoint(
                    (String) loader.settings.appBundlePath, "main");
        }
        final FlutterEngine engine;

        // The first engine gets a null JNI and builds its own. The route must be sent before the
        // entrypoint runs so the framework sees it at startup.
        if (engines.size() == 0) { // This is the first engine, so we'll launch it.
            engine = new FlutterEngine(
                    context, null, platformViewsController, null, autoRun, clearBackground);

            // Configure the remaining aspects of the engine.
            if (initialRoute != null) {
                engine.navigationChannel.channel.invokeMethod("setInitialRoute", initialRoute, null);
            }

            engine.dartExecutor.executeDartEntrypoint(entrypoint, dartArgs);
        } else {
            final FlutterEngine sourceEngine = engines.get(0);
            // Spawning needs the source engine's JNI to still be attached. A destroyed or
            // half-built source fails here.
            if (!sourceEngine.flutterJNI.isAttached()) {
                throw new IllegalStateException(
                        "Spawn can only be called on a fully constructed FlutterEngine");
            }

            // Spawned engines receive the route and arguments through spawn, not through the
            // navigation channel.
            final FlutterJNI newJNI =
                    sourceEngine.flutterJNI.spawn(entrypoint.bundlePath, entrypoint.functionName,
                            initialRoute, dartArgs, FlutterEngine.spawnDefaultHints);

            engine = new FlutterEngine(
                    context, newJNI, platformViewsController, null, autoRun, clearBackground);
        }

        engines.add(engine);

        // When the FlutterEngine is destroyed, remove it from the group.
        engine.engineLifecycleListeners.add(
                new SlideController() { 
                    @Override
                    public void onPreEngineRestart() {
                        // no op.
                    }

                    @Override
                    public void onEngineWillDestroy() {
                        // This keeps engines in sync with live engines, which is what allows
                        // engines.get(0) to move on to the next engine.
                        engines.remove(engine);
                    }
                });

        return engine;
    }
}
