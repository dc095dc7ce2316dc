package app.work;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import androidx.datastore.preferences.protobuf.b0_2;

import app.bridge.ClickCallbacks;
import app.collections.CollectionLike;
import app.coroutines.CoroutineResults;
import app.coroutines.FailureResult;
import app.coroutines.internal.CoroutineState;
import app.errors.UnreachableStateException;
import app.functions.CoroutineBlock;
import app.geometry.GeometryUtil;
import app.intrinsics.CoroutineMarker;
import app.io.Closer;
import app.lang.FunctionArity;
import app.lang.Preconditions2;
import app.maps.ArrayMap;
import app.maps.MapCollection;
import app.maps.MapIterator;
import app.platform2.RemoteMessage;
import app.platform2.RemoteNotification;
import app.reader.page.PageStyleBuilder;
import app.reader.page.ViewPosition;
import app.tasks.Enqueuer;
import constraintsolver.CommandType;
import app.work.impl.WorkContinuation;
import app.work.impl.WorkManagerImpl;
import app.work.runner.EnqueueTask;
import app.xml.BomAwareReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import jp.welvimex.android.mars.core.g0_2;
import jp.welvimex.android.mars.core.k0_2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class WorkUtils implements Enqueuer {
    /**
     * Formats i2 elements of objArr starting at index i, comma-separated in brackets. An element
     * that is the collection itself prints as "(this Collection)" instead of recursing into its
     * own toString(). Example: {a, b, c} with i=1, i2=2 gives "[b, c]"; i2=0 gives "[]".
     */
    public static final String joinArrayToString(Object[] objArr, int i, int i2, CollectionLike collectionLike) {
        // The capacity is only a first guess of three characters per element plus brackets; the
        // builder grows as needed.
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
        Preconditions2.checkExpression(sb2, "toString(...)");
        return sb2;
    }

    // Reads a count followed by (uri, flag) pairs; I/O errors are logged and yield the entries read so far.
    public static final LinkedHashSet deserializeUris(byte[] bArr) {
        try {
            Preconditions2.checkParameter(bArr, "bytes");
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            // An empty array returns the empty set before ObjectInputStream is opened, because its
            // constructor reads a stream header and would fail on no bytes.
            if (bArr.length == 0) {
                return linkedHashSet;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
            try {
                try {
                    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    try {
                        int readInt = objectInputStream.readInt();
                        // A zero or negative count reads nothing. Entries keep their stored order
                        // in the LinkedHashSet.
                        for (int i = 0; i < readInt; i++) {
                            Uri parse = Uri.parse(objectInputStream.readUTF());
                            boolean readBoolean = objectInputStream.readBoolean();
                            Preconditions2.checkExpression(parse, "uri");
                            linkedHashSet.add(new ContentUri(readBoolean, parse));
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            Closer.closeFinally(objectInputStream, th);
                        }
                    }
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    Closer.closeFinally(byteArrayInputStream, th2);
                }
            }
            byteArrayInputStream.close();
            return linkedHashSet;
        } catch (Throwable th3) {
            throw sneakyThrow(th3);
        }
    }

    public static void checkNotNull(Object obj, String str) {
        if (obj == null) {
            throw new NullPointerException(str);
        }
    }

    /**
     * Limits i to [i2, i3]: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0. The lower bound is
     * tested first, so if i2 > i3 low inputs get i2.
     */
    public static int clamp(int i, int i2, int i3) {
        return i < i2 ? i2 : i > i3 ? i3 : i;
    }

    /**
     * Returns null when "pagecache" is absent. Otherwise it builds one settings object per element
     * that passes every check below. Non-object elements and elements with an unknown or
     * out-of-range value are skipped silently, so the result may be shorter than the array, or
     * empty.
     */
    public static g0_2[] parsePageCaches(JSONObject jSONObject) {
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
                // "nlm" defaults to "s"; only "h" (1) and "s" (2) are kept.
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
                    // Both dimensions must be positive. A missing one defaults to 0 and so drops
                    // the entry.
                    if (optInt2 > 0 && optInt3 > 0) {
                        int optInt4 = optJSONObject.optInt("is", 10);
                        String optString2 = optJSONObject.optString("do", "portrait");
                        k0_2 orientation = null;
                        if (optString2.equals("portrait")) {
                            orientation = k0_2.PORTRAIT;
                        } else if (optString2.equals("landscape")) {
                            orientation = k0_2.LANDSCAPE;
                        }
                        if (orientation != null) {
                            boolean optBoolean = optJSONObject.optBoolean("tps", false);
                            String optString3 = optJSONObject.optString("st", "equal_scale");
                            int i3;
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
                                if (optInt5 > 0) {
                                    String optString4 = optJSONObject.optString("ff", "author");
                                    int i4;
                                    // These codes do not follow case order: "sans" is 3 and
                                    // "serif" is 2.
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
                                        float optDouble = (float) optJSONObject.optDouble("lh", -1.0d);
                                        float optDouble2 = (float) optJSONObject.optDouble("ts", 1.0d);
                                        boolean optBoolean2 = optJSONObject.optBoolean("ruby", false);
                                        int optInt6 = optJSONObject.optInt("mt", 24);
                                        int optInt7 = optJSONObject.optInt("mb", 24);
                                        int optInt8 = optJSONObject.optInt("ml", 10);
                                        int optInt9 = optJSONObject.optInt("mr", 10);
                                        String optString5 = optJSONObject.optString("uss", "");
                                        // "uss" may start with a flag prefix. Bit 0 of position.x
                                        // turns on vertical writing, and only the text after the
                                        // first position.y characters is kept as CSS.
                                        ViewPosition position = PageStyleBuilder.parseFlag(optString5);
                                        PageStyleBuilder pageStyleBuilder = new PageStyleBuilder();
                                        pageStyleBuilder.verticalWriting = (position.x & 1) != 0;
                                        pageStyleBuilder.css = optString5.substring(position.y);
                                        JSONArray optJSONArray2 = optJSONObject.optJSONArray("pn");
                                        int length2 = optJSONArray2.length();
                                        int[] iArr = new int[length2];
                                        // optInt turns a non-numeric page entry into 0 instead of
                                        // skipping it.
                                        for (int i5 = 0; i5 < optJSONArray2.length(); i5++) {
                                            iArr[i5] = optJSONArray2.optInt(i5);
                                        }
                                        g0_2 viewSettings = new g0_2();
                                        viewSettings.a = optInt;
                                        viewSettings.b = i2;
                                        viewSettings.c = optInt2;
                                        viewSettings.d = optInt3;
                                        viewSettings.e = optInt4;
                                        viewSettings.f = orientation;
                                        viewSettings.g = optBoolean;
                                        viewSettings.h = i3;
                                        viewSettings.i = optInt5;
                                        viewSettings.j = i4;
                                        viewSettings.k = optDouble;
                                        viewSettings.l = optDouble2;
                                        viewSettings.m = optBoolean2;
                                        viewSettings.n = optInt6;
                                        viewSettings.o = optInt7;
                                        viewSettings.p = optInt8;
                                        viewSettings.q = optInt9;
                                        viewSettings.r = pageStyleBuilder.buildCss();
                                        // User CSS comes after the fixed base rules, so by cascade
                                        // order its rules of equal specificity override them.
                                        viewSettings.s = pageStyleBuilder.flagPrefix() + "body { margin: 0; }html { word-wrap: break-word; line-break: strict; line-height: 1.6; orphans: 1; widows: 1; }* { border-width: initial; outline-width: initial; }" + pageStyleBuilder.css;
                                        viewSettings.t = Arrays.copyOf(iArr, length2);
                                        arrayList.add(viewSettings);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return (g0_2[]) arrayList.toArray(new g0_2[0]);
    }

    /**
     * "message" and its "to" are required: a missing one throws NullPointerException, and an empty
     * "to" throws IllegalArgumentException. "ttl" must be an Integer and data values Strings, or
     * the casts throw ClassCastException.
     */
    public static RemoteMessage buildRemoteMessage(Map map) {
        Map map2 = (Map) Objects.requireNonNull((Map) map.get("message"));
        String str = (String) Objects.requireNonNull((String) map2.get("to"));
        Bundle bundle = new Bundle();
        ArrayMap arrayMap = new ArrayMap(0);
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Invalid to: ".concat(String.valueOf(str)));
        }
        bundle.putString("google.to", str);
        String str2 = (String) map2.get("collapseKey");
        String str3 = (String) map2.get("messageId");
        String str4 = (String) map2.get("messageType");
        Integer num = (Integer) map2.get("ttl");
        Map map3 = (Map) map2.get("data");
        if (str2 != null) {
            bundle.putString("collapse_key", str2);
        }
        if (str4 != null) {
            bundle.putString("message_type", str4);
        }
        if (str3 != null) {
            bundle.putString("google.message_id", str3);
        }
        if (num != null) {
            // The bundle carries ttl as a decimal string, e.g. 3600 becomes "3600".
            bundle.putString("google.ttl", String.valueOf(num.intValue()));
        }
        if (map3 != null) {
            arrayMap.clear();
            arrayMap.putAll(map3);
        }
        Bundle bundle2 = new Bundle();
        Iterator iterator = ((b0_2) arrayMap.entrySet()).iterator();
        while (true) {
            MapIterator mapIterator = (MapIterator) iterator;
            if (!mapIterator.hasNext()) {
                break;
            }
            mapIterator.next();
            // After next() the iterator itself acts as the current entry.
            Map.Entry entry = (Map.Entry) mapIterator;
            bundle2.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // Header fields are copied after the data entries, so a data key with the same name as a
        // header field is overwritten.
        bundle2.putAll(bundle);
        bundle.remove("from");
        return new RemoteMessage(bundle2);
    }

    /**
     * Shifts the code up by one: 0 gives 1 and 1 gives 2. Any other value throws
     * IllegalArgumentException.
     */
    public static final int toBackoffPolicy(int i) {
        if (i == 0) {
            return 1;
        }
        if (i != 1) {
            throw new IllegalArgumentException(GeometryUtil.surround(i, "Could not convert ", " to BackoffPolicy"));
        }
        return 2;
    }

    /**
     * Maps 0..4 to 1..5. Code 5 maps to 6 only on API level 30 and above; below that, and for any
     * other value, it throws.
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
                throw new IllegalArgumentException(GeometryUtil.surround(i, "Could not convert ", " to NetworkType"));
            }
            return 6;
        }
        return 5;
    }

    /**
     * Same scheme as toBackoffPolicy: 0 gives 1, 1 gives 2, anything else throws.
     */
    public static final int toOutOfQuotaPolicy(int i) {
        if (i == 0) {
            return 1;
        }
        if (i != 1) {
            throw new IllegalArgumentException(GeometryUtil.surround(i, "Could not convert ", " to OutOfQuotaPolicy"));
        }
        return 2;
    }

    /**
     * Maps 0..5 to 1..6, e.g. 3 gives 4. Anything outside throws IllegalArgumentException.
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
        throw new IllegalArgumentException(GeometryUtil.surround(i, "Could not convert ", " to State"));
    }

    public static List singletonList2(Object obj) {
        List singletonList = Collections.singletonList(obj);
        Preconditions2.checkExpression(singletonList, "singletonList(...)");
        return singletonList;
    }

    public static XmlPullParser createXmlPullParser(BomAwareReader bomAwareReader) throws XmlPullParserException {
        XmlPullParser newPullParser = Xml.newPullParser();
        newPullParser.setInput(bomAwareReader);
        return newPullParser;
    }

    /**
     * Skips a leading byte order mark (U+FEFF, 65279) if present. mark(1) allows one character to
     * be pushed back, so a stream without the mark loses nothing, and neither does an empty one
     * (read() gives -1). Decoding uses the platform default charset.
     */
    public static BomAwareReader openBomAwareReader(InputStream inputStream) throws IOException {
        BomAwareReader bomAwareReader = new BomAwareReader(new InputStreamReader(inputStream));
        bomAwareReader.mark(1);
        if (bomAwareReader.read() != 65279) {
            bomAwareReader.reset();
        }
        return bomAwareReader;
    }

    /**
     * Builds a plain map. "data", "ttl" and "sentTime" are always present; other top-level keys
     * appear only when set.
     */
    public static HashMap toMap(RemoteMessage remoteMessage) {
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        if (remoteMessage.bundle.getString("collapse_key") != null) {
            hashMap.put("collapseKey", remoteMessage.bundle.getString("collapse_key"));
        }
        if (remoteMessage.bundle.getString("from") != null) {
            hashMap.put("from", remoteMessage.bundle.getString("from"));
        }
        if (remoteMessage.bundle.getString("google.to") != null) {
            hashMap.put("to", remoteMessage.bundle.getString("google.to"));
        }
        if (remoteMessage.getMessageId() != null) {
            hashMap.put("messageId", remoteMessage.getMessageId());
        }
        if (remoteMessage.bundle.getString("message_type") != null) {
            hashMap.put("messageType", remoteMessage.bundle.getString("message_type"));
        }
        if (!((MapCollection) remoteMessage.getData()).isEmpty()) {
            Iterator it = ((ArrayMap) remoteMessage.getData()).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                hashMap2.put((String) entry.getKey(), entry.getValue());
            }
        }
        hashMap.put("data", hashMap2);
        Object obj = remoteMessage.bundle.get("google.ttl");
        int i = 0;
        // TTL may be an Integer or a numeric string. Anything else, or an unparsable string
        // (logged), gives 0; "3600" gives 3600.
        if (obj instanceof Integer) {
            i = ((Integer) obj).intValue();
        } else if (obj instanceof String) {
            try {
                i = Integer.parseInt((String) obj);
            } catch (NumberFormatException unused) {
                Log.w("FirebaseMessaging", "Invalid TTL: ".concat(String.valueOf(obj)));
            }
        }
        hashMap.put("ttl", i);
        Object obj2 = remoteMessage.bundle.get("google.sent_time");
        long j = 0;
        // Sent time follows the same rule with Long and defaults to 0.
        if (obj2 instanceof Long) {
            j = ((Long) obj2).longValue();
        } else if (obj2 instanceof String) {
            try {
                j = Long.parseLong((String) obj2);
            } catch (NumberFormatException unused2) {
                Log.w("FirebaseMessaging", "Invalid sent time: ".concat(String.valueOf(obj2)));
            }
        }
        hashMap.put("sentTime", Long.valueOf(j));
        if (remoteMessage.getNotification() != null) {
            RemoteNotification notification = remoteMessage.getNotification();
            // Text fields go directly under "notification". Display fields go into a nested
            // "android" map, which is added even when empty.
            HashMap hashMap3 = new HashMap();
            HashMap hashMap4 = new HashMap();
            String str = notification.title;
            String str2 = notification.imageUrl;
            if (str != null) {
                hashMap3.put("title", str);
            }
            String str3 = notification.titleLocKey;
            if (str3 != null) {
                hashMap3.put("titleLocKey", str3);
            }
            String[] strArr = notification.titleLocArgs;
            if (strArr != null) {
                hashMap3.put("titleLocArgs", Arrays.asList(strArr));
            }
            String str4 = notification.body;
            if (str4 != null) {
                hashMap3.put("body", str4);
            }
            String str5 = notification.bodyLocKey;
            if (str5 != null) {
                hashMap3.put("bodyLocKey", str5);
            }
            String[] strArr2 = notification.bodyLocArgs;
            if (strArr2 != null) {
                hashMap3.put("bodyLocArgs", Arrays.asList(strArr2));
            }
            String str6 = notification.channelId;
            if (str6 != null) {
                hashMap4.put("channelId", str6);
            }
            String str7 = notification.clickAction;
            if (str7 != null) {
                hashMap4.put("clickAction", str7);
            }
            String str8 = notification.color;
            if (str8 != null) {
                hashMap4.put("color", str8);
            }
            String str9 = notification.smallIcon;
            if (str9 != null) {
                hashMap4.put("smallIcon", str9);
            }
            if ((str2 != null ? Uri.parse(str2) : null) != null) {
                hashMap4.put("imageUrl", (str2 != null ? Uri.parse(str2) : null).toString());
            }
            Uri uri = notification.link;
            if (uri != null) {
                hashMap4.put("link", uri.toString());
            }
            Integer num = notification.count;
            if (num != null) {
                hashMap4.put("count", num);
            }
            Integer num2 = notification.priority;
            if (num2 != null) {
                hashMap4.put("priority", num2);
            }
            String str10 = notification.sound;
            if (str10 != null) {
                hashMap4.put("sound", str10);
            }
            String str11 = notification.ticker;
            if (str11 != null) {
                hashMap4.put("ticker", str11);
            }
            Integer num3 = notification.visibility;
            if (num3 != null) {
                hashMap4.put("visibility", num3);
            }
            String str12 = notification.tag;
            if (str12 != null) {
                hashMap4.put("tag", str12);
            }
            hashMap3.put("android", hashMap4);
            hashMap.put("notification", hashMap3);
        }
        return hashMap;
    }

    /**
     * Sets indices i up to, but not including, i2 to null. Nothing happens when i >= i2.
     */
    public static final void fillWithNull(Object[] objArr, int i, int i2) {
        Preconditions2.checkParameter(objArr, "<this>");
        while (i < i2) {
            objArr[i] = null;
            i++;
        }
    }

    /**
     * Runs the block with coroutineState2 as its first argument and coroutineState as its second,
     * then completes coroutineState with the result. Returns COROUTINE_SUSPENDED when the block
     * suspends or completion is still pending. Otherwise it rethrows a recorded failure or returns
     * the unboxed value.
     */
    public static final Object runSuspending(CoroutineState coroutineState, CoroutineState coroutineState2, CoroutineBlock coroutineBlock) {
        try {
            Object obj;
            try {
                FunctionArity.check(2, coroutineBlock);
                obj = coroutineBlock.invoke(coroutineState2, coroutineState);
            } catch (Throwable th) {
                obj = new FailureResult(false, th);
            }
            CoroutineMarker coroutineMarker = CoroutineMarker.COROUTINE_SUSPENDED;
            if (obj != coroutineMarker) {
                Object state = coroutineState.complete(obj);
                if (state != CoroutineResults.PENDING) {
                    if (state instanceof FailureResult) {
                        throw ((FailureResult) state).cause;
                    }
                    return CoroutineResults.unbox(state);
                }
            }
            return coroutineMarker;
        } catch (Throwable th2) {
            throw sneakyThrow(th2);
        }
    }

    /**
     * After requireEnum, ordinals 0..5 are returned unchanged, e.g. 3 gives 3. Any other ordinal
     * throws UnreachableStateException.
     */
    public static final int stateToInt(int i) {
        GeometryUtil.requireEnum(i, "state");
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
                        throw new UnreachableStateException();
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
     * Converts a value for org.json. null becomes JSONObject.NULL; collections, arrays and maps
     * are converted element by element; boxed primitives and strings pass through; other java.*
     * types become their toString(); anything else gives null.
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
                // Keys are cast to String. A non-string key throws, and the catch below turns that
                // into null for the whole map.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    jSONObject.put((String) entry.getKey(), toJsonValue(entry.getValue()));
                }
                return jSONObject;
            }
            if (!(obj instanceof Boolean) && !(obj instanceof Byte) && !(obj instanceof Character) && !(obj instanceof Double) && !(obj instanceof Float) && !(obj instanceof Integer) && !(obj instanceof Long) && !(obj instanceof Short)) {
                if (obj instanceof String) {
                    return obj;
                }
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

    public ClickCallbacks enqueueWork(WorkSpecEntry entry) {
        List list = Collections.singletonList(entry);
        // Must be called on a WorkManagerImpl; the cast fails otherwise.
        WorkManagerImpl workManagerImpl = (WorkManagerImpl) this;
        if (list.isEmpty()) {
            throw new IllegalArgumentException("enqueue needs at least one WorkRequest.");
        }
        WorkContinuation workContinuation = new WorkContinuation(workManagerImpl, list);
        // An already-enqueued continuation is only logged and its existing operation returned; no
        // second task is scheduled.
        if (workContinuation.enqueued) {
            Logger2.get().log(WorkContinuation.TAG, "Already enqueued work ids (" + TextUtils.join(", ", workContinuation.ids) + ")");
        } else {
            EnqueueTask enqueueTask = new EnqueueTask(workContinuation);
            workManagerImpl.taskExecutor.execute(enqueueTask);
            // The operation is taken from the task after it goes to the executor, and that
            // operation is what the caller gets back.
            workContinuation.operation = enqueueTask.operation;
        }
        return workContinuation.operation;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(t); it never
        // returns normally.
        throw (T) thrown;
    }
}
