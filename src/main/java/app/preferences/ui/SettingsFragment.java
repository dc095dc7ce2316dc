/*
 * Builds the viewer's settings panel: a clickable header above a preference list that is inflated
 * from XML into a named store. Its entries are enabled, hidden or given summaries according to the
 * loaded content and the viewer's layout. onCreate looks up the entries after the library has
 * inflated them and then refreshes them. onContentLoaded refreshes them again and closes stale
 * dialogs when the content changes, and each preference change is pushed to the viewer through
 * applyPreferences. Turning the lock switch on also writes a concrete orientation that matches the
 * current rotation, and reloadFragment replaces the panel after a reset.
 */
package app.preferences.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.R;
import app.bookmark.ClickHandler;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentSettings;
import app.reader2.LabelProvider;
import app.reader2.MenuHost;

import epub.ContentProvider;
import epub.ElementLayout;

import java.util.Objects;

public class SettingsFragment
extends BasePreferenceFragment
implements LabelProvider, MenuHost {


    /**
     * Created in onCreateView; AnimatorUpdater kind 0 animates its height, and
     * onConfigurationChanged collapses it to zero.
     */
    public View headerView;
    /**
     * The list view produced by the library, placed inside the panel below the header.
     */
    public View contentView;
    /**
     * Null when the XML lacks the lock entry; when present, it may still be hidden on large
     * screens.
     */
    public SwitchPreferenceCompat lockOrientationPref;

    /**
     * Each field below is found by key in onCreate and stays null if that key is not in the XML,
     * and refreshPreferenceStates skips null entries. Which entry each field holds is set by the
     * key lookups in onCreate, not by the field name.
     */
    public Preference modePref;
    public Preference onePref;
    public Preference twoPref;
    public Preference threePref;
    public Preference folderPref;
    public Preference resetPref;
    public Preference gatedPref1;
    public Preference gatedPref2;
    public Preference gatedPref3;
    public Preference gatedPref4;
    public Preference gatedPref5;
    public Preference gatedPref6;
    public Preference exportPref;
    public Preference pathSummaryPref;
    public Preference statusSummaryPref;
    public Preference fileNamePref;

    /**
     * Enables the entry when isOn is true. Otherwise it disables the entry and replaces every
     * summary with the not-available text, so a disabled switch reads the same in both positions.
     * Example: isOn false on a switch sets both the on and off summaries to summary_not_available.
     */
    public static void applyToggleSummary(Preference pref, boolean isOn) {
        if (pref instanceof TwoStatePreference) {
            TwoStatePreference tsp = (TwoStatePreference) pref;
            int summaryOnResId = isOn ? R.string.summary_on : R.string.summary_not_available;
            tsp.setSummaryOn(tsp.getContext().getString(summaryOnResId));
            int summaryOffResId = isOn ? R.string.summary_off : R.string.summary_not_available;
            tsp.setSummaryOff(tsp.getContext().getString(summaryOffResId));

        } else {
            int summaryResId = isOn ? R.string.summary_enabled : R.string.summary_not_available;
            pref.setSummary(pref.getContext().getString(summaryResId));
        }
        pref.setEnabled(isOn);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Fails fast with IllegalStateException if onAttach has not stored the host.
        requireViewer();
        // The store name is set before the XML is inflated, so defaults are written to that store.
        getPreferenceManager().setSharedPreferencesName("jp.welvimex.android.publus.viewer_preferences");
        addPreferencesFromResource(R.xml.viewer_preferences);
    }


    /**
     * Shows the locked orientation as the lock switch's summary; does nothing when that switch is
     * absent.
     */
    public final void updateOrientationSummary() {
        int titleResId;
        Preference pref = this.lockOrientationPref;
        if (pref != null) {
            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
            Objects.requireNonNull(prefs);
            // The parsed value is shifted down by one before the switch. A parsed 2 gives mode 1
            // and the portrait label, and any parsed value outside 2 to 5 falls to lock_none.
            int mode = BaseViewerActivity.parseOrientation(prefs.getString(getString(R.string.pref_orientation), getString(R.string.default_orientation))) - 1;
            switch (mode) {
                case 1:
                    titleResId = R.string.lock_portrait;
                    break;
                case 2:
                    titleResId = R.string.lock_landscape;
                    break;
                case 3:
                    titleResId = R.string.lock_reverse_portrait;
                    break;
                case 4:
                    titleResId = R.string.lock_reverse_landscape;
                    break;
                default:
                    titleResId = R.string.lock_none;
                    break;
            }
            pref.setSummary(getString(titleResId));
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, such as a rotation, snaps the header back to zero height; this
        // needs onCreateView to have set headerView.
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = 0;
        headerView.setLayoutParams(params);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the lock switch key takes the orientation branch; every change, including the
        // orientation write made below, ends in applyPreferences.
        String lockKey = getString(R.string.pref_lock_orientation);
        if (lockKey.equals(key)) {
            FragmentActivity activity = requireActivity();
            // The resource default applies when the key has no stored value.
            boolean lockEnabled = prefs.getBoolean(key, getResources().getBoolean(R.bool.lock_orientation));
            // 1 = unspecified; when locking, pick the orientation matching the current rotation
            int screenOrientation = 1;
            if (lockEnabled) {
                // Display rotations 0 to 3 mean 0, 90, 180 and 270 degrees. Each case picks a
                // portrait or landscape form from whether the current configuration is landscape,
                // which has the value 2.
                int currentRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                switch (currentRotation) {
                    case 0: {
                        int orientation = activity.getResources().getConfiguration().orientation;
                        if (orientation != 2) {
                            screenOrientation = 2;
                            break;
                        } else {
                            screenOrientation = 3;
                            break;
                        }
                    }
                    // Example: rotation 1 with a landscape configuration gives 3, stored below as
                    // SCREEN_ORIENTATION_LANDSCAPE; rotation 1 without landscape gives 4, reverse
                    // portrait. Turning the switch off keeps 1, unspecified.
                    case 1: {
                        int orientation = activity.getResources().getConfiguration().orientation;
                        if (orientation != 2) {
                            screenOrientation = 4;
                            break;
                        } else {
                            screenOrientation = 3;
                            break;
                        }
                    }
                    // At 180 degrees both results are the reversed forms, 4 or 5.
                    case 2: {
                        int orientation = activity.getResources().getConfiguration().orientation;
                        if (orientation != 2) {
                            screenOrientation = 4;
                            break;
                        } else {
                            screenOrientation = 5;
                            break;
                        }
                    }
                    case 3: {
                        int orientation = activity.getResources().getConfiguration().orientation;
                        if (orientation != 2) {
                            screenOrientation = 2;
                            break;
                        } else {
                            screenOrientation = 5;
                            break;
                        }
                    }
                }
            }
            SharedPreferences.Editor editor = prefs.edit();
            String orientationValueKey = getString(R.string.pref_orientation);
            String orientationName;
            // screenOrientation is only ever 1 to 5 at this point, so the default branch is not
            // reached.
            switch (screenOrientation) {
                case 1:
                    orientationName = "SCREEN_ORIENTATION_UNSPECIFIED";
                    break;
                case 2:
                    orientationName = "SCREEN_ORIENTATION_PORTRAIT";
                    break;
                case 3:
                    orientationName = "SCREEN_ORIENTATION_LANDSCAPE";
                    break;
                case 4:
                    orientationName = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                    break;
                case 5:
                    orientationName = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                    break;
                default:
                    throw new NullPointerException();
            }
            // The orientation key stores a name string, which updateOrientationSummary later
            // parses; this write also fires this listener again for that key.
            editor.putString(orientationValueKey, orientationName);
            editor.apply();
            // apply updates the in-memory values at once, so the summary already sees the new
            // name.
            updateOrientationSummary();
        }
        // Throws IllegalStateException when the host is not attached.
        requireViewer().applyPreferences();
    }

    /**
     * Replaces this panel with a new instance through the viewer, so all entries are inflated and
     * looked up again from the current store; ResetConfirmDialog calls this after it removes keys.
     */
    public void reloadFragment() {
        Fragment newInstance = new SettingsFragment();
        BaseViewerActivity host = requireViewer();
        host.showFragment(newInstance, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the entries exist before the lookups below.
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the lock key maps to an entry of another type.
        this.lockOrientationPref = (SwitchPreferenceCompat) findPreference(getString(R.string.pref_lock_orientation));
        SwitchPreferenceCompat pref = this.lockOrientationPref;
        if (pref != null) {
            Context context = requireContext();
            // On API 31 and above, screens at least 600dp wide hide on the lock switch.
            if (Build.VERSION.SDK_INT >= 31 && context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                pref.setVisible(false);
            }
        }
        modePref = findPreference(getString(R.string.pref_mode));
        onePref = findPreference(getString(R.string.pref_text_scroll));
        twoPref = findPreference(getString(R.string.pref_keep_scale));
        threePref = findPreference(getString(R.string.pref_landscape_spread));
        folderPref = findPreference(getString(R.string.pref_image_spread));
        resetPref = findPreference(getString(R.string.pref_page_animation));
        gatedPref1 = findPreference(getString(R.string.pref_font_face));
        gatedPref2 = findPreference(getString(R.string.pref_font_size));
        gatedPref3 = findPreference(getString(R.string.pref_text_color));
        gatedPref4 = findPreference(getString(R.string.pref_line_height));
        gatedPref5 = findPreference(getString(R.string.pref_margin));
        gatedPref6 = findPreference(getString(R.string.pref_vertical_writing));
        exportPref = findPreference(getString(R.string.pref_info));
        pathSummaryPref = findPreference(getString(R.string.pref_info_title));
        statusSummaryPref = findPreference(getString(R.string.pref_info_author));
        fileNamePref = findPreference(getString(R.string.pref_info_file_name));
        // Both refreshes run on creation; refreshPreferenceStates does nothing until content has
        // been loaded.
        updateOrientationSummary();
        refreshPreferenceStates();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panel is inflated without attaching it; the library's list view is created with the
        // panel as its parent and then added after the header.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.settings_panel, container, false);
        View headerView = rootView.findViewById(R.id.settings_header);
        this.headerView = headerView;
        headerView.setOnClickListener(new ClickHandler(2, this));
        this.contentView = super.onCreateView(inflater, rootView, savedInstanceState);
        int color = R.color.settings_background;
        contentView.setBackgroundColor(requireContext().getColor(color));
        rootView.addView(contentView);
        return rootView;
    }

    @Override
    public final String getLabel(Context context) {
        // The label is resolved against the given context, not against this fragment's.
        return context.getString(R.string.settings_title);
    }

    @Override
    public void onContentLoaded(ContentSettings contentSettings, ContentProvider contentProvider) {
        // The previous settings are kept to detect a content switch; on the first load they are
        // null, so the dialog cleanup is skipped.
        ContentSettings previousSettings = settings;
        this.settings = contentSettings;
        this.profile = contentProvider;
        if (previousSettings != null && !contentSettings.equals(previousSettings)) {
            // Remove open preference dialogs when the content changes
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Every open preference dialog in the parent manager, ResetConfirmDialog included, is
            // removed in a single transaction.
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof PreferenceDialogFragmentCompat) {
                    transaction.remove(fragment);
                }
            }
            transaction.commit();
        }
        // The refresh runs on every load, whether the content changed or not.
        refreshPreferenceStates();
    }

    /**
     * Updates entry visibility, enablement and summaries from the stored settings and provider;
     * until both are set it changes nothing.
     */
    public final void refreshPreferenceStates() {
        ContentSettings settings = this.settings;
        ContentProvider profile = this.profile;
        if (settings != null && profile != null) {
            // These six entries are visible only for content that is not fixed layout.
            boolean isScrollMode = !settings.isFixedLayout();
            Preference pref0 = gatedPref1;
            if (pref0 != null)  pref0.setVisible(isScrollMode);
            Preference pref1 = gatedPref2;
            if (pref1 != null) pref1.setVisible(isScrollMode);
            Preference pref2 = gatedPref3;
            if (pref2 != null) pref2.setVisible(isScrollMode);
            Preference pref3 = gatedPref4;
            if (pref3 != null) pref3.setVisible(isScrollMode);
            Preference pref4 = gatedPref5;
            if (pref4 != null) pref4.setVisible(isScrollMode);
            Preference pref5 = gatedPref6;
            if (pref5 != null) pref5.setVisible(isScrollMode);
            // isElementLayout comes from the provider's type and isScrollLayout from the viewer.
            // Example: with an ElementLayout provider outside scroll layout, all six toggle
            // entries are enabled. In scroll layout only modePref stays enabled, and folderPref
            // needs both conditions.
            boolean isScrollLayout = requireViewer().isScrollLayout();
            boolean isElementLayout = profile instanceof ElementLayout;

            Preference modePref = this.modePref;
            if (modePref != null) applyToggleSummary(modePref, isElementLayout);
            Preference onePref = this.onePref;
            if (onePref != null) applyToggleSummary(onePref, !isScrollLayout);
            Preference twoPref = this.twoPref;
            if (twoPref != null) applyToggleSummary(twoPref, !isScrollLayout);
            Preference threePref = this.threePref;
            if (threePref != null) applyToggleSummary(threePref, !isScrollLayout);
            Preference folderPref = this.folderPref;
            if (folderPref != null) applyToggleSummary(folderPref, isElementLayout && !isScrollLayout);
            Preference resetPref = this.resetPref;
            if (resetPref != null) applyToggleSummary(resetPref, !isScrollLayout);
            if (pathSummaryPref != null) {
                // Title and author come from static helpers that take both the settings and the
                // provider.
                String title = ContentSettings.getTitle(settings, profile);
                // A null title keeps the entry visible with a single-space summary, while an
                // empty title hides it.
                if (title == null) {
                    pathSummaryPref.setVisible(true);
                    pathSummaryPref.setSummary(" ");
                } else {
                    pathSummaryPref.setVisible(!title.isEmpty());
                    pathSummaryPref.setSummary(title);
                }
            }
            if (statusSummaryPref != null) {
                String author = ContentSettings.getAuthor(settings, profile);
                if (author == null) {
                    statusSummaryPref.setVisible(true);
                    statusSummaryPref.setSummary(" ");
                } else {
                    statusSummaryPref.setVisible(!author.isEmpty());
                    statusSummaryPref.setSummary(author);
                }
            }
            if (fileNamePref != null) {
                // Unlike title and author, a null file name and an empty one both hide the entry.
                String fileName = settings.getOption("OPT_FILE_NAME");
                if (TextUtils.isEmpty(fileName)) {
                    fileNamePref.setVisible(false);
                } else {
                    fileNamePref.setVisible(true);
                    fileNamePref.setSummary(fileName);
                }
            }
            // The export entry is shown when any of the detail entries is shown
            Preference pathPref = pathSummaryPref;
            Preference exportPref = this.exportPref;
            if (exportPref != null) {
                // The result is the OR of the three detail entries' visibility. This must run after
                // those entries were updated above.
                boolean enabled = pathPref != null && pathPref.isVisible();
                Preference statusPref = this.statusSummaryPref;
                if (statusPref != null && statusPref.isVisible()) {
                    enabled = true;
                }
                Preference fileNamePref2 = this.fileNamePref;
                if (fileNamePref2 != null && fileNamePref2.isVisible()) {
                    enabled = true;
                }
                exportPref.setVisible(enabled);
            }
        }
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_menu, menu);
    }

    @Override
    public final Toolbar.OnMenuItemClickListener getMenuProvider() {
        // The settings menu's only item closes the panel.
        return item -> {
            // Returning true tells the toolbar the click was consumed.
            requireViewer().hideFragment(true);
            return true;
        };
    }
}
