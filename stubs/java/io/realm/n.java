/*
 * Stand-in for Realm (io.realm.Realm), under the obfuscated names the app calls: aje() is
 * getDefaultInstance(), R(class) is where(class) and a(object) is copyToRealm(object). The default
 * store keeps the stored objects' field values in the running application's files/default.realm
 * (in memory only when no application runs); writes must be inside begin/commitTransaction, and a
 * closed instance refuses further use.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class n {
    private static final Map<String, Store> sStores = new HashMap<>();

    private final Store mStore;
    private boolean mClosed;

    private n(Store store) {
        mStore = store;
    }

    /**
     * Each call returns a new instance over one shared store per file, and close() affects only
     * that instance, whereas Realm caches one instance per thread and counts its references.
     */
    public static n aje() {
        File file = null;
        Context app = currentApplication();
        if (app != null) {
            file = new File(app.getFilesDir(), "default.realm");
        }
        String key = file == null ? "" : file.getAbsolutePath();
        synchronized (sStores) {
            Store store = sStores.get(key);
            if (store == null) {
                store = new Store(file);
                sStores.put(key, store);
            }
            return new n(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> R(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        synchronized (mStore) {
            // This throws when a transaction is open from any instance on any thread; Realm throws
            // only on the same thread and otherwise blocks until the other write ends.
            if (mStore.inTransaction) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            mStore.inTransaction = true;
        }
    }

    public void commitTransaction() {
        checkOpen();
        synchronized (mStore) {
            if (!mStore.inTransaction) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
            mStore.inTransaction = false;
            mStore.save();
        }
    }

    /** copyToRealm: stores a copy of the object and returns the stored copy. */
    public <E extends RealmObject> E a(E object) {
        // A null object fails here with a NullPointerException, whereas Realm's copyToRealm throws
        // IllegalArgumentException; the copy is also shallow, so linked objects are shared rather
        // than copied in as Realm does.
        checkWritable();
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field f : fields(object.getClass())) {
                f.set(copy, f.get(object));
            }
            copy.realm = this;
            synchronized (mStore) {
                mStore.objects.add(copy);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void close() {
        mClosed = true;
    }

    void delete(RealmObject object) {
        checkWritable();
        synchronized (mStore) {
            mStore.objects.remove(object);
        }
        object.realm = null;
    }

    List<RealmObject> objects(Class<?> clazz) {
        checkOpen();
        List<RealmObject> found = new ArrayList<>();
        synchronized (mStore) {
            for (RealmObject object : mStore.objects) {
                if (object.getClass() == clazz) {
                    // The stored objects themselves are returned, and writing their fields outside
                    // a transaction goes unchecked, unlike Realm's managed objects, which throw
                    // IllegalStateException.
                    object.realm = this;
                    found.add(object);
                }
            }
        }
        return found;
    }

    /**
     * Only the closed flag is checked; Realm also throws IllegalStateException when an instance is
     * used from a thread other than the one that opened it.
     */
    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWritable() {
        checkOpen();
        if (!mStore.inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object get(RealmObject object, String name) {
        try {
            return field(object.getClass(), name).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored fields: every non-static, non-transient field below RealmObject. */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** One store file: its objects, and whether a write transaction is open on it. */
    private static class Store {
        final File file;
        final List<RealmObject> objects = new ArrayList<>();
        boolean inTransaction;

        Store(File file) {
            this.file = file;
            load();
        }

        @SuppressWarnings("unchecked")
        private void load() {
            if (file == null || !file.exists()) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                List<Row> rows = (List<Row>) in.readObject();
                for (Row row : rows) {
                    Class<?> clazz = Class.forName(row.className);
                    RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                    for (Field f : fields(clazz)) {
                        if (row.values.containsKey(f.getName())) {
                            f.set(object, row.values.get(f.getName()));
                        }
                    }
                    objects.add(object);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }

        void save() {
            if (file == null) {
                return;
            }
            ArrayList<Row> rows = new ArrayList<>();
            try {
                for (RealmObject object : objects) {
                    Row row = new Row();
                    row.className = object.getClass().getName();
                    for (Field f : fields(object.getClass())) {
                        row.values.put(f.getName(), (Serializable) f.get(object));
                    }
                    rows.add(row);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(rows);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

    private static class Row implements Serializable {
        String className;
        LinkedHashMap<String, Serializable> values = new LinkedHashMap<>();
    }
}
