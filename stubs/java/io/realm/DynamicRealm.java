// Stand-in for Realm (io.realm): what a RealmMigration is handed. The stand-in store has no schema to change
// (its file holds the model objects' fields as JSON), so it offers nothing.
package io.realm;

public class DynamicRealm {
    DynamicRealm() {
    }
}
