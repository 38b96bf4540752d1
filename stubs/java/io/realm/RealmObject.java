/*
 * Stand-in for Realm's RealmObject (io.realm): the base of stored classes. ajF() is the obfuscated
 * deleteFromRealm(), which removes a stored object from its store inside a transaction.
 */
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while it is unmanaged. */
    transient n realm;

    public void ajF() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.delete(this);
    }
}
