/*
 * Gathers unrelated static helpers: range clamping, string parsing, lookup of application manifest
 * meta-data, parsing of network domain configuration from XML, resolution of Material theme
 * attributes, and description of throwables. The two static fields hold the database shared by
 * AnnotationStore instances and the number of stores using it. AnnotationStore reads and writes
 * both fields under a lock on this class. The remaining helpers keep no state between calls.
 */
package app.bookmarks;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.core.graphics.PathParser;

import com.google.android.material.resources.MaterialAttributes;

import java.io.IOException;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AppConfigUtils {

    public static SQLiteDatabase database;

    public static int openCount;

    /**
     * Returns value limited to [min, max]; for example clampLong(15, 0, 10) gives 10 and
     * clampLong(-3, 0, 10) gives 0. An inverted range throws before any comparison is made.
     */
    public static long clampLong(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + '.');
        }
        return value < min ? min : value > max ? max : value;
    }

    /**
     * For example formatValue(5, "width") gives "width value: 5"; a null value is rejected by the
     * Kotlin null check.
     */
    public static String formatValue(Object value, String label) {
        Intrinsics.checkNotNullParameter(value, "value");
        return label + " value: " + value;
    }

    /**
     * Parses arr[i] as a float and accepts it only within [0, 1], both ends inclusive; a
     * non-numeric entry makes Float.parseFloat throw NumberFormatException.
     */
    public static float parseControlPoint(String[] arr, int i) {
        float parseFloat = Float.parseFloat(arr[i]);
        if (parseFloat < 0.0f || parseFloat > 1.0f) {
            throw new IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: " + parseFloat);
        }
        return parseFloat;
    }

    /**
     * Returns the text after the first occurrence of c, up to the next "//" or the end of s, or
     * null when c is absent; for example s = "a=b//c" with c = "=" gives "b".
     */
    public static String getSubstringBetween(String s, String c) {
        int indexOf1 = s.indexOf(c);

        if (indexOf1 < 0) {
            return null;
        }
        int pos1 = indexOf1 + c.length();
        int indexOf2 = s.indexOf("//", pos1);
        return s.substring(pos1, indexOf2 >= 0 ? indexOf2 : s.length());
    }

    /**
     * Reads the boolean meta-data entry io.flutter.embedding.android.EnableContentSizing from the
     * application's manifest; a failed package lookup, absent meta-data or an absent entry all
     * give false.
     */
    public static boolean isContentSizingEnabled(Context context) {
        Context applicationContext = context.getApplicationContext();
        Bundle bundle;
        try {
            bundle = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentSizingFlag", "Could not get metadata", e);
            bundle = null;
        }
        return bundle != null ? bundle.getBoolean("io.flutter.embedding.android.EnableContentSizing", false) : false;
    }

    public static boolean isFunctionCall(String value, String name) {
        return value.startsWith(name.concat("(")) && value.endsWith(")");
    }

    /**
     * Expects the current event to be a domain-config start tag and appends one [domain,
     * includeSubdomains, cleartextPermitted] array to domains for each domain child.
     * cleartextPermitted comes from the element's own attribute, else from the inherited value,
     * and the recursive call passes it down to nested domain-config elements. The first end tag
     * this loop sees belongs to this element, because each domain child consumes its own end tag,
     * so the method returns there.
     */
    public static void parseDomainConfig(XmlResourceParser xml, JSONArray domains, boolean inheritedCleartextPermitted) throws IOException, XmlPullParserException {

        boolean cleartextPermitted = xml.getAttributeBooleanValue(null, "cleartextTrafficPermitted", inheritedCleartextPermitted);

        while (true) {

            int tag = xml.next();

            if (tag == XmlResourceParser.START_TAG) {

                String name = xml.getName();

                if (name.equals("domain")) {

                    boolean includeSubdomains = xml.getAttributeBooleanValue(null, "includeSubdomains", false);

                    // A domain element must hold one text node followed directly by its end tag;
                    // anything else throws.
                    xml.next();

                    if (xml.getEventType() == XmlResourceParser.TEXT) {

                        String domain = xml.getText().trim();
                        JSONArray domainConfig = new JSONArray();

                        domainConfig.put(domain);
                        domainConfig.put(includeSubdomains);
                        domainConfig.put(cleartextPermitted);

                        domains.put(domainConfig);

                        xml.next();

                        if (xml.getEventType() != XmlResourceParser.END_TAG) {

                            throw new IllegalStateException("Expected end of domain tag");
                        }
                    } else {

                        throw new IllegalStateException("Expected text");
                    }
                } else if (name.equals("domain-config")) {

                    parseDomainConfig(xml, domains, cleartextPermitted);
                } else {

                    // Skip the unknown element up to its end tag.
                    for (int i = xml.getEventType(); i != XmlResourceParser.END_TAG || xml.getName() != name; i = xml.next()) {
                    }
                }
            } else if (tag == XmlResourceParser.END_TAG) {

                return;
            }
        }
    }

    /**
     * Returns the attribute's data when it resolves to a decimal integer (TypedValue.TYPE_INT_DEC,
     * 16); otherwise returns the fallback i2.
     */
    public static int getThemeIntOr(Context context, int i, int i2) {
        TypedValue value = MaterialAttributes.resolve(context, i);
        return value != null && value.type == 16 ? value.data : i2;
    }

    /**
     * Returns timeInterpolator when attrId does not resolve. A string value
     * (TypedValue.TYPE_STRING, 3) in cubic-bezier(...) or path(...) form is parsed here, any other
     * string is loaded as an interpolator resource, and a value of any other type throws.
     */
    public static TimeInterpolator resolveMotionEasing(Context context, int attrId, TimeInterpolator timeInterpolator) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrId, typedValue, true)) {
            return timeInterpolator;
        }
        if (typedValue.type == 3) {
            String string = String.valueOf(typedValue.string);
            if (!isFunctionCall(string, "cubic-bezier") && !isFunctionCall(string, "path")) {
                return AnimationUtils.loadInterpolator(context, typedValue.resourceId);
            }
            if (isFunctionCall(string, "cubic-bezier")) {
                // 13 is the length of "cubic-bezier(", so "cubic-bezier(0.2,0,0,1)" yields the
                // four points 0.2, 0, 0 and 1, and parseControlPoint checks each of them.
                String[] controlPoints = string.substring(13, string.length() - 1).split(",");
                if (controlPoints.length != 4) {
                    throw new IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlPoints.length);
                }
                float x1 = parseControlPoint(controlPoints, 0);
                float y1 = parseControlPoint(controlPoints, 1);
                float x2 = parseControlPoint(controlPoints, 2);
                float y2 = parseControlPoint(controlPoints, 3);
                return new PathInterpolator(x1, y1, x2, y2);
            }
            if (isFunctionCall(string, "path")) {
                String pathData = string.substring(5, string.length() - 1);
                Path path = new Path();
                PathParser.PathDataNode[] nodes = PathParser.createNodesFromPathData(pathData);
                try {
                    PathParser.PathDataNode.nodesToPath(nodes, path);
                } catch (RuntimeException e) {
                    throw new RuntimeException("Error in parsing ".concat(pathData), e);
                }
                return new PathInterpolator(path);
            }
            throw new IllegalArgumentException("Invalid motion easing type: ".concat(string));
        }
        throw new IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.");
    }

    public static ArrayList<String> describeThrowable(Throwable throwable) {
        ArrayList<String> list = new ArrayList<>(3);
        list.add(throwable.toString());
        list.add(throwable.getClass().getSimpleName());
        list.add("Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable));
        return list;
    }

    /**
     * Checks only the first count entries and names the first null index in the message, for
     * example "at index 2"; the capacity adds 9 for the length of "at index ".
     */
    public static void checkNotNullElements(int count, Object[] values) {
        for (int i = 0; i < count; i++) {
            if (values[i] == null) {
                StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 9);
                sb.append("at index ");
                sb.append(i);
                throw new NullPointerException(sb.toString());
            }
        }
    }

    public abstract Object getValue();

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
