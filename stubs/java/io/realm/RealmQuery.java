/*
 * Stand-in for Realm's RealmQuery (io.realm), under the obfuscated names the app calls:
 * G(field, String) and a(field, int) are equalTo, ajK() is findFirst and ajI() is findAll. Fields
 * are matched by their declared names in the stored class.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final n mRealm;
    private final Class<E> mClass;
    private final List<String> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(n realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> G(String field, String value) {
        return equalTo(field, value);
    }

    public RealmQuery<E> a(String field, int value) {
        return equalTo(field, value);
    }

    private RealmQuery<E> equalTo(String field, Object value) {
        n.field(mClass, field);
        mFields.add(field);
        mValues.add(value);
        return this;
    }

    public E ajK() {
        List<E> found = ajI();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> ajI() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : mRealm.objects(mClass)) {
            if (matches(object)) {
                results.add(mClass.cast(object));
            }
        }
        return results;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < mFields.size(); i++) {
            Object stored = n.get(object, mFields.get(i));
            Object wanted = mValues.get(i);
            if (stored == null ? wanted != null : !stored.equals(wanted)) {
                return false;
            }
        }
        return true;
    }
}
