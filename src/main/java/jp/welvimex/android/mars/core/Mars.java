/*
 * Starts the rendering engine once per process and registers custom fonts when a renderer process
 * starts. initialize sets up the application context, the private data directory suffix and the
 * library loader, then starts content and the natives. It sets initialized last, so an attempt
 * that throws can be tried again. onRendererProcessStartup scans the app's fonts directory, passes
 * each accepted file to native code and then installs the external typeface provider.
 */
package jp.welvimex.android.mars.core;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

import jp.welvimex.chromium.base.ContextUtils;
import jp.welvimex.chromium.base.PathUtils;
import jp.welvimex.chromium.base.library_loader.LibraryLoader;
import jp.welvimex.chromium.base.library_loader.ProcessInitException;
import jp.welvimex.chromium.content.app.ContentMain;
import logging.Treatment;

public class Mars {
    @AccessedByNative
    private static void onRendererProcessStartup() {
        String fontDir = ContextUtils.getApplicationContext().getFilesDir().getAbsolutePath() + "/fonts";
        File[] fontFiles = new File(fontDir).listFiles(new FontFileFilter());
        // listFiles returns null for a missing or unreadable directory; with no fonts, the
        // typeface provider is not installed either.
        if (fontFiles == null || fontFiles.length < 1) {
            return;
        }
        for (File file : fontFiles) {
            file.getAbsolutePath();
            String fileName = file.getName().toLowerCase();
            // The name is lowercased first, so both a.enc and A.ENC are registered as scrambled.
            boolean scrambled = fileName.endsWith(".enc");
            nativeRegisterCustomFont(file.getAbsolutePath(), scrambled);
        }
        nativeSetExternalTypefaceProvider();
    }

    public static boolean initialized;

    // The engine's natives; its stand-in (MarsHost, stubs/) needs no start-up and draws with the
    // default typeface.
    private static void nativeInit() {
    }

    private static void nativeRegisterCustomFont(String fontFilePath, boolean scrambled) {
    }

    private static void nativeSetExternalTypefaceProvider() {
    }

    public static void initialize(@NonNull Context context) {
        if (initialized) {
            return;
        }

        ContextUtils.initApplicationContext(context);
        ContextUtils.getProcessName();

        PathUtils.setPrivateDataDirectorySuffix("mars");

        try {
            // A loader failure is logged and rethrown unchecked, which leaves initialized false.
            LibraryLoader.getInstance().ensureInitialized(1);
        } catch (ProcessInitException e) {
            Treatment.log(e, "");
            throw new RuntimeException(e);
        }

        ContentMain.start(false);

        nativeInit();

        initialized = true;
    }
}
