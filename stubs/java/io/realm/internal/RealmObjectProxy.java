/*
 * Stand-in for Realm's RealmObjectProxy (io.realm.internal), the interface of the generated proxy
 * classes. This stand-in generates no proxies, so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    /**
     * Realm's interface also declares realmGet$proxyState(), which this stub does not.
     */
    void realm$injectObjectContext();
}
