// Stand-in for Realm (io.realm): the app's schema update, called by Realm.setDefaultConfiguration when the
// stored schema version is lower than the configuration's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
