/*
 * Stand-in for io.realm.Realm (Realm Java): an in-memory object store kept by class. Objects
 * created or found through it stay live (the same instances are handed out, so setters made in a
 * transaction persist). Every commit rewrites the store to realm-standin.json in the app's files
 * directory, and init reads it back, so the data outlives an app restart.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {
    private static final String TAG = "Realm";
    private static final String FILE_NAME = "realm-standin.json";
    private static final Gson GSON = new Gson();

    /** Guards STORE; held only for short reads and writes of the lists. */
    static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    /** One write transaction at a time, as in Realm. */
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static Context appContext;
    private static File file;

    private boolean inTransaction;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    private Realm() {
    }

    /**
     * May be called many times. A new application (a new process, or a new test) reloads the
     * store from its own file.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (LOCK) {
            if (app == appContext) {
                return;
            }
            appContext = app;
            file = new File(app.getFilesDir(), FILE_NAME);
            STORE.clear();
            load();
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (appContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        WRITE_LOCK.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            save();
        } finally {
            inTransaction = false;
            WRITE_LOCK.unlock();
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        add(object);
        return object;
    }

    /** Stores a copy: the object passed in stays unmanaged, as with Realm's insert. */
    public void insert(RealmObject object) {
        checkInTransaction();
        add(GSON.fromJson(GSON.toJson(object), object.getClass()));
    }

    /**
     * Runs the transaction on a background thread with its own Realm, then calls onSuccess on the
     * caller's looper. A failing transaction is logged and onSuccess is not called; what it
     * changed before failing is kept (this stand-in has no rollback).
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = new Realm();
                realm.beginTransaction();
                try {
                    transaction.execute(realm);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Async transaction failed", e);
                    realm.commitTransaction();
                    return;
                }
                realm.commitTransaction();
                if (onSuccess != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess.onSuccess();
                        }
                    });
                }
            }
        }, "RealmAsyncTransaction").start();
    }

    /** Ends this instance: as in Realm, it takes no more queries or transactions. The store stays. */
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** A snapshot of the live objects of this class, in insertion order. */
    static List<RealmObject> objects(Class<?> clazz) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(clazz);
            return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
        }
    }

    static void remove(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(object.getClass());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        return;
                    }
                }
            }
        }
    }

    private static void add(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> list = STORE.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                STORE.put(object.getClass(), list);
            }
            list.add(object);
        }
    }

    private static void load() {
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    add((RealmObject) GSON.fromJson(element, clazz));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + file, e);
        }
    }

    private static void save() {
        synchronized (LOCK) {
            JsonObject root = new JsonObject();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : STORE.entrySet()) {
                JsonArray array = new JsonArray();
                for (RealmObject object : entry.getValue()) {
                    array.add(GSON.toJsonTree(object));
                }
                root.add(entry.getKey().getName(), array);
            }
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                GSON.toJson(root, writer);
            } catch (Exception e) {
                Log.e(TAG, "Cannot write " + file, e);
            }
        }
    }
}
