package cc.garsatec.www.database.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The app's settings, kept in a single row. Callers never set the key, so every row they save has
 * id 0 and replaces the one before.
 */
public class Settings extends RealmObject {

    @PrimaryKey
    private int id = 0;

    /**
     * Set once the splash guide has been passed; Welcome then goes straight to MainActivity.
     */
    private boolean skipSplashScreen;

    public boolean isSkipSplashScreen() {
        return skipSplashScreen;
    }

    public void setSkipSplashScreen(boolean skipSplashScreen) {
        this.skipSplashScreen = skipSplashScreen;
    }
}
