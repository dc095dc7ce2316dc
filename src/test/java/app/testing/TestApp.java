package app.testing;

import android.app.Application;

import app.bookmarks.AppConfigUtils;
import app.reader2.ContentPublisher;

/**
 * The application of every test (robolectric.properties). Robolectric closes each test's databases, but the app keeps
 * publus-bps-ext.db in a static that outlives the test's Application: each test starts without it. The count of open
 * stores stays, so a store of an earlier test that is collected later cannot close this test's database. Viewers of
 * earlier tests are never destroyed either, so their ContentPublisher listeners go too.
 */
public class TestApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfigUtils.database = null;
        ContentPublisher.listeners.clear();
    }
}
