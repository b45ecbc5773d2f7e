// Stand-in for Realm (io.realm): the objects a query found, in the order they were stored. They are the
// stored objects themselves, so changing one inside a transaction changes the store.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> found) {
        super(found);
    }
}
