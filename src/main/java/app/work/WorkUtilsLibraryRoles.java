/*
 * Converts between stored or map-shaped data and library objects. deserializeUris rebuilds an
 * ordered set of content URIs from bytes; buildRemoteMessage and toMap translate between a nested
 * string-keyed map and the bundle held by a RemoteMessage; enqueueWork hands one work entry to a
 * new continuation. The static methods share no state and work only from their arguments.
 * enqueueWork casts the receiver to WorkManagerImpl, so it only works on an instance of that
 * class. Checked exceptions from the URI reader leave unwrapped through sneakyThrow.
 */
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

/**
 * The parts of WorkUtils that copy library internals no app path calls (WorkManager's type
 * converters and enqueue, firebase_messaging's RemoteMessage maps), split out of it unchanged. Out of
 * the build (pom.xml excludes, README).
 */
public abstract class WorkUtilsLibraryRoles implements Enqueuer {
    // Reads a count followed by (uri, flag) pairs; I/O errors are logged and yield the entries read so far.
    public static final LinkedHashSet deserializeUris(byte[] bArr) {
        try {
            // An empty array returns an empty set before any stream is opened, because
            // ObjectInputStream's constructor reads a stream header and would fail with an
            // EOFException on no bytes.
            Preconditions2.checkParameter(bArr, "bytes");
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            if (bArr.length == 0) {
                return linkedHashSet;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
            try {
                try {
                    // The set is a LinkedHashSet, so the entries come back in the order they were
                    // written.
                    ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                    try {
                        int readInt = objectInputStream.readInt();
                        for (int i = 0; i < readInt; i++) {
                            // Reads must follow the writer's order: for each entry, the UTF string
                            // comes first and then its boolean flag; a count of 2 means four reads
                            // after the count.
                            Uri parse = Uri.parse(objectInputStream.readUTF());
                            boolean readBoolean = objectInputStream.readBoolean();
                            Preconditions2.checkExpression(parse, "uri");
                            linkedHashSet.add(new ContentUri(readBoolean, parse));
                        }
                    } catch (Throwable th) {
                        // Any failure inside the loop closes the object stream with the original
                        // throwable passed along, so a failing close does not hide it. An
                        // IOException then reaches the catch below; anything else goes on outward.
                        try {
                            throw th;
                        } finally {
                            Closer.closeFinally(objectInputStream, th);
                        }
                    }
                    // Closed here only on the normal path, because the failure path has already
                    // closed it.
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Throwable th2) {
                // A non-I/O failure closes the byte stream the same way and rethrows, ending in
                // the outer catch.
                try {
                    throw th2;
                } finally {
                    Closer.closeFinally(byteArrayInputStream, th2);
                }
            }
            byteArrayInputStream.close();
            return linkedHashSet;
        } catch (Throwable th3) {
            // The throwable passes out as it is, checked or not; the throw keyword only lets the
            // compiler see that the method ends here.
            throw sneakyThrow(th3);
        }
    }

    public static RemoteMessage buildRemoteMessage(Map map) {
        // A missing "message" map or "to" value throws NullPointerException; an empty "to" throws
        // IllegalArgumentException below. For example {"message": {"to": "x", "ttl": 60}} gives a
        // bundle with google.to "x" and google.ttl "60".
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
            bundle.putString("google.ttl", String.valueOf(num.intValue()));
        }
        // Every data value must be a String, since each one is cast to String when it is copied
        // into the result bundle.
        if (map3 != null) {
            arrayMap.clear();
            arrayMap.putAll(map3);
        }
        Bundle bundle2 = new Bundle();
        // The entry-set iterator is a MapIterator: next() moves it forward and the iterator itself
        // then serves as the current entry.
        Iterator iterator = ((b0_2) arrayMap.entrySet()).iterator();
        while (true) {
            MapIterator mapIterator = (MapIterator) iterator;
            if (!mapIterator.hasNext()) {
                break;
            }
            mapIterator.next();
            Map.Entry entry = (Map.Entry) mapIterator;
            bundle2.putString((String) entry.getKey(), (String) entry.getValue());
        }
        // The data entries go in first and the header keys are added after them, so a header key
        // such as google.to overwrites a data entry with the same name.
        bundle2.putAll(bundle);
        bundle.remove("from");
        return new RemoteMessage(bundle2);
    }

    /**
     * This is the reverse of buildRemoteMessage. Optional header strings are copied only when
     * present, while "data", "ttl" and "sentTime" are always put, so a message without data still
     * maps "data" to an empty map.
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
        // The TTL may be stored as an Integer or as a String: "300" becomes 300, while "abc" is
        // logged and stays 0, and any other type also gives 0.
        int i = 0;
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
        // Sent time follows the same rule as the TTL, but as a long, and it defaults to 0 when
        // absent or unparsable.
        Object obj2 = remoteMessage.bundle.get("google.sent_time");
        long j = 0;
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
        // Text fields of the notification go in the top map and display fields in a nested
        // "android" map. For example, a title "Hi" with channel "c" gives {"title": "Hi",
        // "android": {"channelId": "c"}}.
        if (remoteMessage.getNotification() != null) {
            RemoteNotification notification = remoteMessage.getNotification();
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
            // Uri.parse returns a Uri for any non-null string, so "imageUrl" is present exactly
            // when the notification's image URL string is non-null; it is written back as the
            // parsed Uri's string.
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
     * An already enqueued continuation is only logged, and its existing operation is returned.
     * Otherwise an EnqueueTask is handed to the task executor, and its operation is stored on the
     * continuation, so both branches return workContinuation.operation.
     */
    public ClickCallbacks enqueueWork(WorkSpecEntry entry) {
        List list = Collections.singletonList(entry);
        WorkManagerImpl workManagerImpl = (WorkManagerImpl) this;
        if (list.isEmpty()) {
            throw new IllegalArgumentException("enqueue needs at least one WorkRequest.");
        }
        WorkContinuation workContinuation = new WorkContinuation(workManagerImpl, list);
        if (workContinuation.enqueued) {
            Logger2.get().log(WorkContinuation.TAG, "Already enqueued work ids (" + TextUtils.join(", ", workContinuation.ids) + ")");
        } else {
            EnqueueTask enqueueTask = new EnqueueTask(workContinuation);
            workManagerImpl.taskExecutor.execute(enqueueTask);
            workContinuation.operation = enqueueTask.operation;
        }
        return workContinuation.operation;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // With erasure the cast checks nothing at run time, and at the call site T is inferred as
        // an unchecked type, so no throws clause is needed.
        throw (T) thrown;
    }
}
