// Stand-in for Realm (io.realm): Realm's core is native code built for devices only, so this is a small object
// store. It keeps the model objects themselves (a query hands out the stored objects, so a setter called on
// them changes the store), and commitTransaction writes the whole store as JSON (Gson, over the model
// classes' fields) to default.realm.json in the app's files folder, which Realm.init reads back.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final String FILE_NAME = "default.realm.json";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();

    private static File sFile;
    /** The schema version of the file init read, or -1 when there was none. */
    private static long sStoredVersion;
    private static RealmConfiguration sConfiguration;

    /** Set by close(); the stored objects stay readable, as this store keeps no native handles. */
    private boolean mClosed;

    private Realm() {
    }

    /** Drops what an earlier init loaded and loads the store saved in this context's files folder. */
    public static void init(Context context) {
        sFile = new File(context.getFilesDir(), FILE_NAME);
        STORE.clear();
        sStoredVersion = -1;
        sConfiguration = new RealmConfiguration.Builder().build();
        if (!sFile.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(sFile), "UTF-8")) {
            JsonObject saved = GSON.fromJson(reader, JsonObject.class);
            sStoredVersion = saved.get("schemaVersion").getAsLong();
            for (Map.Entry<String, JsonElement> entry : saved.getAsJsonObject("objects").entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                List<Object> objects = stored(clazz);
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    objects.add(GSON.fromJson(element, clazz));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + sFile, e);
        }
    }

    /** Runs the configuration's migration when the saved store has a lower schema version. */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        sConfiguration = configuration;
        if (sStoredVersion >= 0 && sStoredVersion < configuration.schemaVersion) {
            if (configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(), sStoredVersion, configuration.schemaVersion);
            }
            save();
        }
    }

    public static Realm getDefaultInstance() {
        if (sFile == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /** Nothing to prepare: changes go straight to the stored objects. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        save();
    }

    /**
     * Stores the object, or, when an object with the same primary key is stored, copies its fields into that
     * one (so those who hold it see the change). Returns the stored object.
     */
    @SuppressWarnings("unchecked")
    public <E> E copyToRealmOrUpdate(E object) {
        List<Object> objects = stored(object.getClass());
        Field key = null;
        for (Field field : fields(object.getClass())) {
            key = field.isAnnotationPresent(PrimaryKey.class) ? field : key;
        }
        Object stored = null;
        for (Object candidate : objects) {
            stored = candidate == object ? object : stored;
        }
        for (Iterator<Object> it = objects.iterator(); key != null && it.hasNext(); ) {
            Object candidate = it.next();
            Object value = read(key, candidate);
            if (candidate != object && value != null && value.equals(read(key, object))) {
                if (stored == null) {
                    for (Field field : fields(object.getClass())) {
                        write(field, candidate, read(field, object));
                    }
                    stored = candidate;
                } else {
                    it.remove(); // a stored object whose key the given (stored) one now has
                }
            }
        }
        if (stored == null) {
            objects.add(object);
            stored = object;
        }
        return (E) stored;
    }

    public void close() {
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    static List<Object> stored(Class<?> clazz) {
        if (!STORE.containsKey(clazz)) {
            STORE.put(clazz, new ArrayList<>());
        }
        return STORE.get(clazz);
    }

    /** The instance fields of the class and its superclasses, made accessible. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save() {
        JsonObject objects = new JsonObject();
        for (Map.Entry<Class<?>, List<Object>> entry : STORE.entrySet()) {
            JsonArray array = new JsonArray();
            for (Object object : entry.getValue()) {
                array.add(GSON.toJsonTree(object));
            }
            objects.add(entry.getKey().getName(), array);
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("schemaVersion", sConfiguration.schemaVersion);
        saved.add("objects", objects);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(sFile), "UTF-8")) {
            GSON.toJson(saved, writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + sFile, e);
        }
    }
}
