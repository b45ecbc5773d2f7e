package cc.garsatec.www.database;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up the default Realm once, from App.onCreate; every screen then uses
 * Realm.getDefaultInstance().
 */
public class RealmInitializer {

    /**
     * Raise this with every change to the models in database.model, and teach UpdateHelper the step.
     */
    private static final long SCHEMA_VERSION = 1;

    public static void init(Context context, UpdateHelper updateHelper) {
        Realm.init(context);
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .migration(updateHelper)
                .build();
        Realm.setDefaultConfiguration(configuration);
    }
}
