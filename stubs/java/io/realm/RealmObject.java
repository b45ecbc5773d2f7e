// Stand-in for Realm (io.realm): the base class of the app's model classes; the stand-in store keeps the
// model objects themselves, so it adds nothing.
package io.realm;

public abstract class RealmObject {
}
