/*
 * Answers Flutter method-channel calls from the bookshelf, with handlerType choosing which set of
 * methods an instance serves. With handlerType 0 it reads the call's argument map, checks the type
 * of each needed entry, and builds a ContentSettings from them. It hands those settings to
 * ContentPublisher, then either starts SimpleCpvActivity or tells an already running viewer over
 * the activity's methodChannel. Any other handlerType serves only "getVersion", which returns the
 * package's versionName. Each normal return is preceded by exactly one call on result: success,
 * error or notImplemented.
 */
package app.viewer;

import android.content.Intent;
import android.content.pm.PackageManager;

import app.R;
import app.reader2.ContentPublisher;
import app.reader2.ContentSettings;

import com.example.animate_bookshelf.MainActivity;
import com.example.animate_bookshelf.SimpleCpvActivity;

import epub.WritingMode;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class BookshelfMethodHandler implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the method set: 0 serves the viewer-opening calls, and every other value serves only
     * getVersion.
     */
    public final int handlerType;
    /**
     * Used for shared preferences, resources, package info, starting the viewer and reaching its
     * methodChannel.
     */
    public final MainActivity activity;

    public BookshelfMethodHandler(MainActivity activity, int handlerType) {
        this.handlerType = handlerType;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MainActivity activity = this.activity;
        switch (handlerType) {
            case 0: {
                // Value sent back by every successful viewer call, so the Flutter side receives 0
                // whichever method ran.
                Integer successCode = 0;
                // Throws when call is null, before any of its fields are read.
                Intrinsics.checkNotNullParameter(call, "call");
                Object arguments = call.arguments;
                String method = call.method;
                // Guards the string switch below, which would throw a NullPointerException on a
                // null method name.
                if (method == null) {
                    result.notImplemented();
                    return;
                }
                // Defaults that later branches may overwrite. contentType code 1 or openCtg
                // replaces EPUB_FXL, and direction codes 0 and 1 replace LEFT_TO_RIGHT.
                ContentType contentType = ContentType.EPUB_FXL;
                WritingMode direction = WritingMode.LEFT_TO_RIGHT;
                switch (method) {
                    // Needs key, baseUrl, metadataJson and cacheDir as Strings, contentType as
                    // Integer 0 or 1, and forceVertical as a Boolean. Any missing or wrongly typed
                    // entry returns ERROR_CODE_10000, which sets this path apart from the
                    // local-file path's ERROR_CODE_00000. direction is required only for
                    // IMAGE_LIST, and contentInfo is optional.
                    case "openCgvOnline": {
                        // The instanceof-or-null pattern turns both an absent entry and a wrong
                        // type into null. For example, key sent as the number 5 yields null and
                        // then the argument error.
                        Map args = arguments instanceof Map ? (Map) arguments : null;
                        if (args == null) {
                            result.error("ERROR_CODE_10000", "Arguments error", null);
                            return;
                        }
                        Object keyValue = args.get("key");
                        String key = keyValue instanceof String ? (String) keyValue : null;
                        if (key == null) {
                            result.error("ERROR_CODE_10000", "Arguments error", null);
                            return;
                        }
                        Object baseUrlValue = args.get("baseUrl");
                        String baseUrl = baseUrlValue instanceof String ? (String) baseUrlValue : null;
                        if (baseUrl == null) {
                            result.error("ERROR_CODE_10000", "Arguments error", null);
                            return;
                        }
                        Object metadataJsonValue = args.get("metadataJson");
                        String metadataJson = metadataJsonValue instanceof String ? (String) metadataJsonValue : null;
                        if (metadataJson == null) {
                            result.error("ERROR_CODE_10000", "Arguments error", null);
                            return;
                        }
                        Object cacheDirValue = args.get("cacheDir");
                        String cacheDir = cacheDirValue instanceof String ? (String) cacheDirValue : null;
                        if (cacheDir == null) {
                            result.error("ERROR_CODE_10000", "Arguments error", null);
                            return;
                        }
                        Object contentTypeValue = args.get("contentType");
                        Integer contentTypeCode = contentTypeValue instanceof Integer ? (Integer) contentTypeValue : null;
                        // Code 0 keeps EPUB_FXL, and code 1 switches to IMAGE_LIST. Any other
                        // code, or none, fails, so contentType 2 returns the error.
                        if (contentTypeCode == null || contentTypeCode.intValue() != 0) {
                            if (contentTypeCode == null || contentTypeCode.intValue() != 1) {
                                result.error("ERROR_CODE_10000", "Arguments error", null);
                                return;
                            }
                            contentType = ContentType.IMAGE_LIST;
                        }
                        // Read here but checked only for IMAGE_LIST. For EPUB_FXL any direction
                        // value, or none, is accepted and ignored.
                        Object directionValue = args.get("direction");
                        Integer directionCode = directionValue instanceof Integer ? (Integer) directionValue : null;
                        Object forceVerticalValue = args.get("forceVertical");
                        Boolean forceVertical = forceVerticalValue instanceof Boolean ? (Boolean) forceVerticalValue : null;
                        if (forceVertical == null) {
                            result.error("ERROR_CODE_10000", "Arguments error", null);
                            return;
                        }
                        Object contentInfoValue = args.get("contentInfo");
                        Map contentInfo = contentInfoValue instanceof Map ? (Map) contentInfoValue : null;
                        // The flag value is fixed here whatever the content type, while openCgv
                        // picks its flags from a table by type and license.
                        ContentSettings settings = new ContentSettings(key, 515);
                        settings.putOption("OPT_WEB_CONTENT_BASE_URL", baseUrl);
                        settings.putOption("OPT_WEB_CONTENT_METADATA_JSON", metadataJson);
                        settings.putOption("OPT_WEB_CONTENT_SAVE_DIR_PATH", cacheDir);
                        // The book's own title and author, when given, go into OPT_TITLE and
                        // OPT_AUTHOR from contentInfo further down.
                        settings.author = "BPS0003";
                        settings.publisher = "BPS0003";
                        settings.title = "BPS0004";
                        // True when forceVertical is true. Otherwise it takes the saved
                        // continuous-scroll preference, and the bool resource supplies the value
                        // when none was saved. Mode 0 is Context.MODE_PRIVATE.
                        settings.debug = forceVertical.booleanValue()
                                || activity.getSharedPreferences("jp.welvimex.android.publus.viewer_preferences", 0)
                                        .getBoolean(activity.getString(R.string.pref_continuous_scroll),
                                                activity.getResources().getBoolean(R.bool.continuous_scroll));
                        // Kept in pageData as a Boolean; SettingsFragment reads it back under the
                        // same key to decide whether continuous scroll may be changed.
                        settings.pageData.put("FORCE_VERTICAL_CONTINUOUS_SCROLL", forceVertical);
                        // Codes 0 and 1 both give RIGHT_TO_LEFT, and code 2 keeps LEFT_TO_RIGHT.
                        // Any other value, or none, fails. For example, direction 2 stores
                        // LEFT_TO_RIGHT. Failing here returns before publish, so half-built
                        // settings never reach the viewer.
                        if (contentType == ContentType.IMAGE_LIST) {
                            if (directionCode != null
                                    && (directionCode.intValue() == 0 || directionCode.intValue() == 1)) {
                                direction = WritingMode.RIGHT_TO_LEFT;
                            } else if (directionCode == null || directionCode.intValue() != 2) {
                                result.error("ERROR_CODE_10000", "Arguments error", null);
                                return;
                            }
                            settings.pageData.put("PAGE_PROGRESSION_DIRECTION", direction);
                        }
                        // title and author are cast to String. A non-null value of another type
                        // throws ClassCastException instead of giving an argument error.
                        if (contentInfo != null) {
                            if (contentInfo.get("title") != null) {
                                settings.putOption("OPT_TITLE", (String) contentInfo.get("title"));
                            }
                            if (contentInfo.get("author") != null) {
                                settings.putOption("OPT_AUTHOR", (String) contentInfo.get("author"));
                            }
                        }
                        // Settings are published before the viewer is started, and the application
                        // context is passed rather than the activity.
                        ContentPublisher.publish(activity.getApplicationContext(), settings);
                        // This path always starts a new viewer with request code 0, unlike
                        // openCgv, which first checks whether the bookshelf is shown. success is
                        // sent without waiting for the viewer's result.
                        activity.startActivityForResult(new Intent(activity, SimpleCpvActivity.class), 0);
                        result.success(successCode);
                        return;
                    }
                    // Only acknowledges with 0; nothing in this handler closes a viewer.
                    case "closeViewer":
                        result.success(successCode);
                        return;
                    // Both calls share this block and need key and path Strings. Every argument
                    // failure here reports ERROR_CODE_00000.
                    case "openCgv":
                    case "openCtg": {
                        Map args = arguments instanceof Map ? (Map) arguments : null;
                        if (args == null) {
                            result.error("ERROR_CODE_00000", "Arguments error", null);
                            return;
                        }
                        Object keyValue = args.get("key");
                        String key = keyValue instanceof String ? (String) keyValue : null;
                        if (key == null) {
                            result.error("ERROR_CODE_00000", "Arguments error", null);
                            return;
                        }
                        Object pathValue = args.get("path");
                        String path = pathValue instanceof String ? (String) pathValue : null;
                        if (path == null) {
                            result.error("ERROR_CODE_00000", "Arguments error", null);
                            return;
                        }
                        // openCtg always means EPUB_REFLOW and ignores any contentType entry.
                        // openCgv maps 0 to EPUB_FXL and 1 to IMAGE_LIST, and fails otherwise.
                        if (method.equals("openCtg")) {
                            contentType = ContentType.EPUB_REFLOW;
                        } else {
                            Object contentTypeValue = args.get("contentType");
                            Integer contentTypeCode =
                                    contentTypeValue instanceof Integer ? (Integer) contentTypeValue : null;
                            if (contentTypeCode == null || contentTypeCode.intValue() != 0) {
                                if (contentTypeCode == null || contentTypeCode.intValue() != 1) {
                                    result.error("ERROR_CODE_00000", "Arguments error", null);
                                    return;
                                }
                                contentType = ContentType.IMAGE_LIST;
                            }
                        }
                        // Read without checks here. forceVertical is required later only for types
                        // other than EPUB_REFLOW, direction only for IMAGE_LIST, and licenseJson
                        // and contentInfo are optional.
                        Object directionValue = args.get("direction");
                        Integer directionCode = directionValue instanceof Integer ? (Integer) directionValue : null;
                        Object forceVerticalValue = args.get("forceVertical");
                        Boolean forceVertical = forceVerticalValue instanceof Boolean ? (Boolean) forceVerticalValue : null;
                        Object licenseJsonValue = args.get("licenseJson");
                        String licenseJson = licenseJsonValue instanceof String ? (String) licenseJsonValue : null;
                        Object contentInfoValue = args.get("contentInfo");
                        Map contentInfo = contentInfoValue instanceof Map ? (Map) contentInfoValue : null;
                        // content flags differ by content type and whether a license is given
                        int flags;
                        // The flags come from contentType's ordinal, so they follow the enum's
                        // declaration order. Reordering ContentType's constants would change which
                        // flags each type gets. An ordinal outside 0–2 throws
                        // NoWhenBranchMatchedException, and result is never answered.
                        if (licenseJson == null) {
                            switch (contentType.ordinal()) {
                                case 0:
                                    flags = 4609;
                                    break;
                                case 1:
                                    flags = 4353;
                                    break;
                                case 2:
                                    flags = 4610;
                                    break;
                                default:
                                    throw new NoWhenBranchMatchedException();
                            }
                        } else {
                            switch (contentType.ordinal()) {
                                case 0:
                                    flags = 8705;
                                    break;
                                case 1:
                                    flags = 8449;
                                    break;
                                case 2:
                                    flags = 8706;
                                    break;
                                default:
                                    throw new NoWhenBranchMatchedException();
                            }
                        }
                        ContentSettings settings = new ContentSettings(key, flags);
                        settings.putOption("OPT_PATH", path);
                        settings.author = "BPS0003";
                        settings.publisher = "BPS0003";
                        settings.title = "BPS0004";
                        // For EPUB_REFLOW neither debug nor FORCE_VERTICAL_CONTINUOUS_SCROLL is
                        // set, so a missing forceVertical is accepted there. For the other two
                        // types it is required.
                        if (contentType != ContentType.EPUB_REFLOW) {
                            if (forceVertical == null) {
                                result.error("ERROR_CODE_00000", "Arguments error", null);
                                return;
                            }
                            settings.debug = forceVertical.booleanValue()
                                    || activity.getSharedPreferences("jp.welvimex.android.publus.viewer_preferences", 0)
                                            .getBoolean(activity.getString(R.string.pref_continuous_scroll),
                                                    activity.getResources().getBoolean(R.bool.continuous_scroll));
                            settings.pageData.put("FORCE_VERTICAL_CONTINUOUS_SCROLL", forceVertical);
                        }
                        // Same mapping as the online path: 0 or 1 gives RIGHT_TO_LEFT, 2 keeps
                        // LEFT_TO_RIGHT, and anything else fails before publishing.
                        if (contentType == ContentType.IMAGE_LIST) {
                            if (directionCode != null
                                    && (directionCode.intValue() == 0 || directionCode.intValue() == 1)) {
                                direction = WritingMode.RIGHT_TO_LEFT;
                            } else if (directionCode == null || directionCode.intValue() != 2) {
                                result.error("ERROR_CODE_00000", "Arguments error", null);
                                return;
                            }
                            settings.pageData.put("PAGE_PROGRESSION_DIRECTION", direction);
                        }
                        // The presence of licenseJson also chose the second flag table above, so
                        // the option and the flags always agree.
                        if (licenseJson != null) {
                            settings.putOption("OPT_GUARDIAN_LICENSE_JSON", licenseJson);
                        }
                        if (contentInfo != null) {
                            if (contentInfo.get("title") != null) {
                                settings.putOption("OPT_TITLE", (String) contentInfo.get("title"));
                            }
                            if (contentInfo.get("author") != null) {
                                settings.putOption("OPT_AUTHOR", (String) contentInfo.get("author"));
                            }
                        }
                        ContentPublisher.publish(activity.getApplicationContext(), settings);
                        // while the bookshelf is on screen open the viewer, else tell the running viewer
                        if (activity.getWindow().getDecorView().getRootView().isShown()) {
                            activity.startActivityForResult(new Intent(activity, SimpleCpvActivity.class), 0);
                        } else {
                            MethodChannel methodChannel = activity.methodChannel;
                            if (methodChannel != null) {
                                methodChannel.invokeMethod("contentReplaced", null);
                            }
                        }
                        result.success(successCode);
                        return;
                    }
                    default:
                        result.notImplemented();
                        return;
                }
            }
            // A null or empty versionName, or a missing package, is reported as an error.
            default: {
                Intrinsics.checkNotNullParameter(call, "call");
                // areEqual accepts null, so a null method name falls to notImplemented instead of
                // throwing.
                if (Intrinsics.areEqual(call.method, "getVersion")) {
                    String versionName;
                    try {
                        // Flags 0 request no extra package details; only versionName is read from
                        // the result.
                        versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        versionName = null;
                    }
                    if (versionName != null && versionName.length() != 0) {
                        result.success(versionName);
                    } else {
                        result.error("ERROR_CODE_APP_VERSION_NOT_FOUND", "Version name not found", null);
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }
        }
    }
}
