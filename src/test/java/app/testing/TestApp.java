package app.testing;

import android.app.Application;

import app.bookmarks.AppConfigUtils;

/**
 * The application of every test (robolectric.properties). Robolectric closes each test's databases, but the app keeps
 * publus-bps-ext.db in a static that outlives the test's Application: each test starts without it. The count of open
 * stores stays, so a store of an earlier test that is collected later cannot close this test's database.
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfigUtils.database = null;
    }
}
