/*
 * Confirmation dialog for resetting viewer preferences. On a positive close it deletes the keys
 * listed in its arguments from the named store and has its SettingsFragment target rebuild itself.
 * On attach it rejects any target that is not a SettingsFragment.
 */
package app.preferences.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import androidx.preference.PreferenceDialogFragmentCompat;

public class ResetConfirmDialog extends PreferenceDialogFragmentCompat {
    @Override
    public final void onDialogClosed(boolean which) {
        // A negative or cancelled close changes nothing.
        if (which) {
            BaseBundle arguments = requireArguments();
            String prefName = arguments.getString("BUNDLE_KEY_SHARED_PREFERENCE_NAME");
            Objects.requireNonNull(prefName);
            String[] keys = arguments.getStringArray("BUNDLE_KEY_KEY_LIST");
            Objects.requireNonNull(keys);
            Context context = requireContext();
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
            SharedPreferences.Editor editor = prefs.edit();
            for (String str : keys) {
                editor.remove(str);
            }
            // apply writes to disk in the background; removed keys read back as their supplied
            // defaults afterwards.
            editor.apply();
            Fragment target = getTargetFragment();
            if (!(target instanceof SettingsFragment)) {
                throw new IllegalStateException();
            }
            SettingsFragment settingsFragment = (SettingsFragment) target;
            // Rebuilding swaps in a new SettingsFragment, so every entry is inflated again from
            // the cleared store.
            settingsFragment.reloadFragment();
            return;
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        Fragment target = getTargetFragment();
        if (!(target instanceof SettingsFragment)) {
            throw new ClassCastException(target + " must implement InitializeCompleteListener");
        }
    }

}
