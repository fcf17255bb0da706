/*
 * Stand-in for io.realm.RealmObject (Realm Java): the base class of the app's stored models.
 * Here a model is a plain Java object kept by the in-memory store in Realm.
 */
package io.realm;

public abstract class RealmObject {
}
