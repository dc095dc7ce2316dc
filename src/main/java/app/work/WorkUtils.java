/*
 * Static helpers with no shared state: mapping stored int codes to one-based enum-style codes,
 * parsing cached page view settings from JSON, turning arbitrary objects into values org.json can
 * hold, opening XML input past a byte order mark, small array and list helpers, and running a
 * coroutine block so that its scope completes with the block's result. Each method works only on
 * its arguments and the objects it creates.
 */
package app.work;

import android.os.Build;
import android.util.Xml;

import app.reader.page.PageStyleBuilder;
import app.reader.page.ViewPosition;

import constraintsolver.CommandType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.welvimex.android.mars.core.Orientation;
import jp.welvimex.android.mars.core.ViewSettings;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class WorkUtils {
    /**
     * Formats i2 elements starting at offset i as "[a, b]". An element identical to collectionLike
     * prints as "(this Collection)", so a collection that holds itself does not recurse. The
     * capacity i2 * 3 + 2 is only a first guess. Example: objArr {x, y, z}, i 1, i2 2 gives "[y,
     * z]"; i2 0 gives "[]". Indices past the array end throw ArrayIndexOutOfBoundsException.
     */
    public static final String joinArrayToString(Object[] objArr, int i, int i2, Collection collectionLike) {
        StringBuilder sb = new StringBuilder(i2 * 3 + 2);
        sb.append("[");
        for (int i3 = 0; i3 < i2; i3++) {
            if (i3 > 0) {
                sb.append(", ");
            }
            Object obj = objArr[i + i3];
            if (obj == collectionLike) {
                sb.append("(this Collection)");
            } else {
                sb.append(obj);
            }
        }
        sb.append("]");
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        return sb2;
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Limits i to the range i2..i3, testing the lower bound first, so if i2 exceeds i3 any value
     * below i2 still yields i2. Example: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
     */
    public static int clamp(int i, int i2, int i3) {
        return i < i2 ? i2 : i > i3 ? i3 : i;
    }

    /**
     * Builds one ViewSettings per "pagecache" entry that passes every check below; entries that
     * are not objects or fail any check are dropped silently instead of ending the parse. Returns
     * null when the key is missing or not an array, and an empty array when no entry survives.
     */
    public static ViewSettings[] parsePageCaches(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("pagecache");
        if (optJSONArray == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList(optJSONArray.length());
        int length = optJSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject optJSONObject = optJSONArray.optJSONObject(i);
            if (optJSONObject != null) {
                int optInt = optJSONObject.optInt("rfi", 0);
                String optString = optJSONObject.optString("nlm", "s");
                int i2;
                // "h" gives 1 and "s", also the default when the key is absent, gives 2; any other
                // text gives 0 and drops the entry.
                switch (optString) {
                    case "h":
                        i2 = 1;
                        break;
                    case "s":
                        i2 = 2;
                        break;
                    default:
                        i2 = 0;
                        break;
                }
                if (i2 != 0) {
                    int optInt2 = optJSONObject.optInt("width", 0);
                    int optInt3 = optJSONObject.optInt("height", 0);
                    // A missing width or height reads as 0, so both keys must be present and
                    // positive.
                    if (optInt2 > 0 && optInt3 > 0) {
                        int optInt4 = optJSONObject.optInt("is", 10);
                        String optString2 = optJSONObject.optString("do", "portrait");
                        Orientation orientation = null;
                        // Only the exact texts portrait and landscape are accepted; anything else
                        // leaves orientation null and drops the entry.
                        if (optString2.equals("portrait")) {
                            orientation = Orientation.PORTRAIT;
                        } else if (optString2.equals("landscape")) {
                            orientation = Orientation.LANDSCAPE;
                        }
                        if (orientation != null) {
                            boolean optBoolean = optJSONObject.optBoolean("tps", false);
                            String optString3 = optJSONObject.optString("st", "equal_scale");
                            int i3;
                            // Accepted values map to 1, 2 and 3; -1 marks any other text and drops
                            // the entry.
                            switch (optString3) {
                                case "fill_each_half":
                                    i3 = 1;
                                    break;
                                case "equal_scale":
                                    i3 = 2;
                                    break;
                                case "join_center":
                                    i3 = 3;
                                    break;
                                default:
                                    i3 = -1;
                                    break;
                            }
                            if (i3 != -1) {
                                int optInt5 = optJSONObject.optInt("fs", 16);
                                // The default of 16 applies when the key is absent; zero or
                                // negative values drop the entry.
                                if (optInt5 > 0) {
                                    String optString4 = optJSONObject.optString("ff", "author");
                                    int i4;
                                    // Note the order: author is 1, serif 2 and sans 3, and any
                                    // other text gives -1.
                                    switch (optString4) {
                                        case "author":
                                            i4 = 1;
                                            break;
                                        case "sans":
                                            i4 = 3;
                                            break;
                                        case "serif":
                                            i4 = 2;
                                            break;
                                        default:
                                            i4 = -1;
                                            break;
                                    }
                                    if (i4 != -1) {
                                        // Absent keys fall back to the defaults given here: lh -1,
                                        // ts 1, ruby false, mt and mb 24, ml and mr 10, uss empty.
                                        float optDouble = (float) optJSONObject.optDouble("lh", -1.0d);
                                        float optDouble2 = (float) optJSONObject.optDouble("ts", 1.0d);
                                        boolean optBoolean2 = optJSONObject.optBoolean("ruby", false);
                                        int optInt6 = optJSONObject.optInt("mt", 24);
                                        int optInt7 = optJSONObject.optInt("mb", 24);
                                        int optInt8 = optJSONObject.optInt("ml", 10);
                                        int optInt9 = optJSONObject.optInt("mr", 10);
                                        String optString5 = optJSONObject.optString("uss", "");
                                        // Bit 0 of position.x decides vertical writing, and only
                                        // the text of uss from index position.y onward is kept as
                                        // CSS.
                                        ViewPosition position = PageStyleBuilder.parseFlag(optString5);
                                        PageStyleBuilder pageStyleBuilder = new PageStyleBuilder();
                                        pageStyleBuilder.verticalWriting = (position.x & 1) != 0;
                                        pageStyleBuilder.css = optString5.substring(position.y);
                                        JSONArray optJSONArray2 = optJSONObject.optJSONArray("pn");
                                        // An entry without a "pn" array is skipped even though
                                        // every earlier check passed.
                                        if (optJSONArray2 == null) {
                                            continue;
                                        }
                                        int length2 = optJSONArray2.length();
                                        int[] iArr = new int[length2];
                                        // optInt by index yields 0 for items that are not numbers.
                                        for (int i5 = 0; i5 < optJSONArray2.length(); i5++) {
                                            iArr[i5] = optJSONArray2.optInt(i5);
                                        }
                                        ViewSettings viewSettings = new ViewSettings();
                                        viewSettings.pageCount = optInt;
                                        viewSettings.scaleMode = i2;
                                        viewSettings.columns = optInt2;
                                        viewSettings.rows = optInt3;
                                        viewSettings.spacing = optInt4;
                                        viewSettings.orientation = orientation;
                                        viewSettings.smoothScroll = optBoolean;
                                        viewSettings.readingDirection = i3;
                                        viewSettings.fitMode = optInt5;
                                        viewSettings.viewMode = i4;
                                        viewSettings.minScale = optDouble;
                                        viewSettings.maxScale = optDouble2;
                                        viewSettings.reflow = optBoolean2;
                                        viewSettings.marginLeft = optInt6;
                                        viewSettings.marginTop = optInt7;
                                        viewSettings.marginRight = optInt8;
                                        viewSettings.marginBottom = optInt9;
                                        // author is the builder's flag prefix, then a fixed base
                                        // stylesheet, then the CSS text kept from uss.
                                        viewSettings.title = pageStyleBuilder.buildCss();
                                        viewSettings.author = pageStyleBuilder.flagPrefix() + "body { margin: 0; }html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }* { border-width: initial; outline-width: initial; }" + pageStyleBuilder.css;
                                        // A full copy of the pn values is stored, so the temporary
                                        // array is not shared.
                                        viewSettings.pageSizes = Arrays.copyOf(iArr, length2);
                                        arrayList.add(viewSettings);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Passing a zero-length array lets toArray allocate a ViewSettings array of exactly the
        // right size.
        return (ViewSettings[]) arrayList.toArray(new ViewSettings[0]);
    }

    /**
     * Code 0 gives 1 and code 1 gives 2; every other value throws IllegalArgumentException.
     */
    public static final int toBackoffPolicy(int i) {
        if (i == 0) {
            return 1;
        }
        if (i != 1) {
            throw new IllegalArgumentException("Could not convert " + i + " to BackoffPolicy");
        }
        return 2;
    }

    /**
     * Codes 0 to 4 map to 1 to 5. Code 5 maps to 6 only when SDK_INT is 30 or more; below that, as
     * for any other value, it throws. Example: 3 gives 4, while 5 on API 29 throws.
     */
    public static final int toNetworkType(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i != 4) {
            if (Build.VERSION.SDK_INT < 30 || i != 5) {
                throw new IllegalArgumentException("Could not convert " + i + " to NetworkType");
            }
            return 6;
        }
        return 5;
    }

    /**
     * Code 0 gives 1 and code 1 gives 2; every other value throws IllegalArgumentException.
     */
    public static final int toOutOfQuotaPolicy(int i) {
        if (i == 0) {
            return 1;
        }
        if (i != 1) {
            throw new IllegalArgumentException("Could not convert " + i + " to OutOfQuotaPolicy");
        }
        return 2;
    }

    /**
     * Shifts codes 0 to 5 up by one, so 0 gives 1 and 5 gives 6; negative or larger values throw.
     */
    public static final int toState(int i) {
        if (i == 0) {
            return 1;
        }
        if (i == 1) {
            return 2;
        }
        if (i == 2) {
            return 3;
        }
        if (i == 3) {
            return 4;
        }
        if (i == 4) {
            return 5;
        }
        if (i == 5) {
            return 6;
        }
        throw new IllegalArgumentException("Could not convert " + i + " to State");
    }

    /**
     * The list is immutable and may hold a null element.
     */
    public static List singletonList2(Object obj) {
        List singletonList = Collections.singletonList(obj);
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(...)");
        return singletonList;
    }

    /**
     * Uses the platform pull parser and hands it the reader unchanged, so any byte order mark must
     * already be skipped, as openBomAwareReader does.
     */
    public static XmlPullParser createXmlPullParser(BufferedReader bomAwareReader) throws XmlPullParserException {
        XmlPullParser newPullParser = Xml.newPullParser();
        newPullParser.setInput(bomAwareReader);
        return newPullParser;
    }

    /**
     * Skips a leading byte order mark (U+FEFF, 65279) if present. mark(1) allows one character to
     * be pushed back, so a stream without the mark loses nothing, and neither does an empty one
     * (read() gives -1). Decoding uses UTF-8.
     */
    public static BufferedReader openBomAwareReader(InputStream inputStream) throws IOException {
        BufferedReader bomAwareReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        bomAwareReader.mark(1);
        if (bomAwareReader.read() != 65279) {
            bomAwareReader.reset();
        }
        return bomAwareReader;
    }

    /**
     * Nulls indices from i inclusive to i2 exclusive; when i is not below i2 nothing changes.
     * Example: (arr, 2, 5) clears indices 2, 3 and 4.
     */
    public static final void fillWithNull(Object[] objArr, int i, int i2) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        while (i < i2) {
            objArr[i] = null;
            i++;
        }
    }

    /**
     * Calls the block with coroutineState2 as first and coroutineState as second argument, then
     * tries to complete coroutineState with the result. If the block suspended, or the scope must
     * still wait for children, the suspension marker is returned; otherwise an exceptional
     * completion is thrown and a normal one is unboxed and returned.
     */
    public static final Object runSuspending(ScopeCoroutine coroutineState, ScopeCoroutine coroutineState2, Function2 coroutineBlock) {
        try {
            Object obj;
            try {
                // The arity check sits inside the inner try, so a block that does not take two
                // arguments is treated like any exception the block throws.
                TypeIntrinsics.beforeCheckcastToFunctionOfArity(coroutineBlock, 2);
                obj = coroutineBlock.invoke(coroutineState2, coroutineState);
            } catch (Throwable th) {
                // A throw from the block is not propagated here; it becomes an exceptional
                // completion, so the scope is completed before the cause is rethrown.
                obj = new CompletedExceptionally(th, false);
            }
            Object coroutineMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
            if (obj != coroutineMarker) {
                Object state = coroutineState.makeCompletingOnce$kotlinx_coroutines_core(obj);
                // Waiting for children means the scope is not finished yet, so the caller also
                // receives the suspension marker.
                if (state != JobSupportKt.COMPLETING_WAITING_CHILDREN) {
                    if (state instanceof CompletedExceptionally) {
                        throw ((CompletedExceptionally) state).cause;
                    }
                    return JobSupportKt.unboxState(state);
                }
            }
            return coroutineMarker;
        } catch (Throwable th2) {
            // Every throwable, the rethrown cause included, leaves unchanged; this throw statement
            // never completes, because sneakyThrow itself throws.
            throw sneakyThrow(th2);
        }
    }

    /**
     * Zero counts as a missing state and throws NullPointerException. Other values go through
     * CommandType.ordinal; ordinals 0 to 5 are returned as they are, and any other ordinal throws
     * NoWhenBranchMatchedException.
     */
    public static final int stateToInt(int i) {
        if (i == 0) {
            throw new NullPointerException("state");
        }
        int d = CommandType.ordinal(i);
        if (d != 0) {
            if (d != 1) {
                if (d == 2) {
                    return 2;
                }
                if (d != 3) {
                    if (d != 4) {
                        if (d == 5) {
                            return 5;
                        }
                        throw new NoWhenBranchMatchedException();
                    }
                    return 4;
                }
                return 3;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Recursively converts a value into something org.json can hold. null becomes JSONObject.NULL,
     * JSON values pass through, collections and arrays become JSONArray, maps become JSONObject,
     * and boxed primitives and strings are returned unchanged.
     */
    public static Object toJsonValue(Object obj) {
        if (obj == null) {
            return JSONObject.NULL;
        }
        if ((obj instanceof JSONArray) || (obj instanceof JSONObject) || obj.equals(JSONObject.NULL)) {
            return obj;
        }
        try {
            if (obj instanceof Collection) {
                JSONArray jSONArray = new JSONArray();
                for (Object obj2 : (Collection) obj) {
                    jSONArray.put(toJsonValue(obj2));
                }
                return jSONArray;
            }
            if (obj.getClass().isArray()) {
                JSONArray jSONArray2 = new JSONArray();
                int length = Array.getLength(obj);
                for (int i = 0; i < length; i++) {
                    jSONArray2.put(toJsonValue(Array.get(obj, i)));
                }
                return jSONArray2;
            }
            if (obj instanceof Map) {
                JSONObject jSONObject = new JSONObject();
                // Each key is cast to String, so a map with a key of another type throws
                // ClassCastException, which the catch turns into null for the whole map.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    jSONObject.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                }
                return jSONObject;
            }
            if (!(obj instanceof Boolean) && !(obj instanceof Byte) && !(obj instanceof Character) && !(obj instanceof Double) && !(obj instanceof Float) && !(obj instanceof Integer) && !(obj instanceof Long) && !(obj instanceof Short)) {
                if (obj instanceof String) {
                    return obj;
                }
                // Other objects from java.* packages become their toString text, for example a
                // java.util.Date; objects from any other package yield null.
                if (obj.getClass().getPackage().getName().startsWith("java.")) {
                    return obj.toString();
                }
                return null;
            }
            return obj;
        } catch (Exception unused) {
            return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
