/*
 * Stand-in for Realm's RealmResults (io.realm): the objects a query found, in stored order.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults() {
    }
}
