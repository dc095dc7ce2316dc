/*
 * Shared base for the viewer's preference screens. It keeps the hosting viewer activity from
 * onAttach and the latest content settings and provider from onContentLoaded. It follows
 * preference changes only between onResume and onPause, and it routes reset entries to a
 * ResetConfirmDialog instead of the library's default dialog.
 */
package app.preferences.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.R;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentListener;
import app.reader2.ContentSettings;

import epub.ContentProvider;

import java.util.Objects;

import jp.welvimex.android.publus.viewer.preference.InitializePreference;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, ContentListener {
    /**
     * Set in onAttach and read through requireViewer.
     */
    public BaseViewerActivity host;
    /**
     * Both stay null until onContentLoaded first runs; subclasses check them before use.
     */
    public ContentSettings settings;
    public ContentProvider profile;

    /**
     * Unregisters the listener that onResume registers, so change callbacks stop while the fragment is
     * not active.
     */
    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        Objects.requireNonNull(sharedPreferences);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        Objects.requireNonNull(sharedPreferences);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference dialogPreference) {
        ResetConfirmDialog resetConfirmDialog;
        // Only InitializePreference entries get the custom dialog; every other dialog preference
        // falls through to the library default below.
        if (dialogPreference instanceof InitializePreference) {
            InitializePreference initializePreference = (InitializePreference) dialogPreference;
            Context context = requireContext();
            String str = getPreferenceManager().getSharedPreferencesName();
            String[] strArr = initializePreference.entries;
            resetConfirmDialog = new ResetConfirmDialog();
            Bundle bundle = new Bundle();
            // PreferenceDialogFragmentCompat uses the "key" argument to find its preference in the
            // target fragment; here it is the reset preference's key string.
            bundle.putString("key", context.getResources().getString(R.string.pref_reset));
            // The dialog later removes the keys in this entry's entries array from the store named
            // here.
            bundle.putString("BUNDLE_KEY_SHARED_PREFERENCE_NAME", str);
            bundle.putStringArray("BUNDLE_KEY_KEY_LIST", strArr);
            resetConfirmDialog.setArguments(bundle);
        } else {
            resetConfirmDialog = null;
        }
        if (resetConfirmDialog != null) {
            // ResetConfirmDialog throws on attach unless its target is a SettingsFragment, so
            // this path needs that subclass.
            resetConfirmDialog.setTargetFragment(this, 0);
            resetConfirmDialog.show(getParentFragmentManager(), null);
            return;
        }
        super.onDisplayPreferenceDialog(dialogPreference);
    }

    /**
     * Throws IllegalStateException until onAttach has stored the host.
     */
    public final BaseViewerActivity requireViewer() {
        BaseViewerActivity baseViewerActivity = host;
        if (baseViewerActivity == null) {
            throw new IllegalStateException();
        }
        return baseViewerActivity;
    }

    @Override
    public void onContentLoaded(ContentSettings contentSettings, ContentProvider contentProvider) {
        // Overwrites any earlier content without comparing; SettingsFragment overrides this to
        // compare old and new content and to refresh its entries.
        this.settings = contentSettings;
        this.profile = contentProvider;
    }

    @Override
    public final void onContentCleared() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Because of this cast, attaching to any activity other than a BaseViewerActivity throws
        // ClassCastException.
        host = (BaseViewerActivity) context;
    }
}
