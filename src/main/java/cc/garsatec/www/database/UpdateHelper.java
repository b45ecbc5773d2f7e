package cc.garsatec.www.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Brings a stored Realm up to RealmInitializer's schema version.
 */
public class UpdateHelper implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Version 1 is the first schema, so there is nothing to migrate yet. Later versions add
        // one step each here, starting from oldVersion.
    }
}
