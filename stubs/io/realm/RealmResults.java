/*
 * Stand-in for io.realm.RealmResults (Realm Java): the live result list of a RealmQuery. It holds
 * no copy; every read runs the query on the store, so it follows later commits and deletions.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.run().get(location);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    /** Needs a write transaction; returns false when there was nothing to delete. */
    public boolean deleteFirstFromRealm() {
        realm.checkInTransaction();
        List<E> list = query.run();
        if (list.isEmpty()) {
            return false;
        }
        Realm.remove(list.get(0));
        return true;
    }

    /** Needs a write transaction; returns false when there was nothing to delete. */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        List<E> list = query.run();
        for (E object : list) {
            Realm.remove(object);
        }
        return !list.isEmpty();
    }
}
