/*
 * Inflates the viewer's preference XML under a themed Robolectric context and checks two things:
 * that the reset row's entries equal the reset_keys array and name settings present on the screen,
 * and that a seek-bar row reads its label from its XML attribute.
 */
package jp.welvimex.android.publus.viewer.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitializePreferenceTest {
    /**
     * Binds a new PreferenceManager to the named shared-preferences file and inflates the screen
     * from R.xml.viewer_preferences with a null root, so each test gets its own hierarchy.
     */
    private PreferenceScreen inflate(Context context) {
        PreferenceManager manager = new PreferenceManager(context);
        manager.setSharedPreferencesName("jp.welvimex.android.publus.viewer_preferences");
        return manager.inflateFromResource(context, R.xml.viewer_preferences, null);
    }

    @Test
    public void resetEntryListsEveryStoredSettingOfTheScreen() {
        // The application context is wrapped in the viewer's theme before inflating, so the rows
        // inflate under Theme_Viewer.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Viewer);
        PreferenceScreen screen = inflate(context);

        InitializePreference reset = screen.findPreference(context.getString(R.string.pref_reset));
        assertNotNull(reset);
        assertArrayEquals(context.getResources().getStringArray(R.array.reset_keys), reset.entries);
        // every key the reset removes is a setting of this screen, except the orientation the
        // lock switch writes
        for (String key : reset.entries) {
            if (!key.equals(context.getString(R.string.pref_orientation))) {
                // The key is passed as the assertion message, so a failure names the setting that
                // has no row on the screen.
                assertNotNull(key, screen.findPreference(key));
            }
        }
    }

    @Test
    public void seekBarRowsTakeTheirLabelFromTheAttribute() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Viewer);
        CpvSeekBarPreference size = inflate(context).findPreference(context.getString(R.string.pref_font_size));
        assertEquals(context.getString(R.string.title_font_size), size.label);
    }
}
