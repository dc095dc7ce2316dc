/*
 * Settings screen hosted by the viewer activity, extending the shared settings fragment with the
 * viewer's own visibility, enabled state and summary rules. onAttach stores the host activity, and
 * onCreate binds seven preferences by key and then calls refreshPreferenceStates2. That refresh
 * runs again after each onContentLoaded, reading the base class's settings and profile fields. A
 * change to the continuous-scroll preference builds a copy of the current ContentSettings with the
 * new value and publishes it through ContentPublisher. onAttach must run before
 * refreshPreferenceStates2 or reloadFragment, since both throw while the activity field is unset.
 */
package app.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.R;
import app.reader2.BaseViewerActivity;
import app.reader2.ContentPublisher;
import app.reader2.ContentSettings;

import com.example.animate_bookshelf.SimpleCpvActivity;

import epub.ContentProvider;
import epub.ElementLayout;
import epub.PublicationInfo;
import epub.PublicationLoader;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsFragment extends app.preferences.ui.SettingsFragment {
    /**
     * Set in onAttach from the hosting context and null until then.
     */
    public SimpleCpvActivity viewerActivity;
    /**
     * Each preference field is bound in onCreate to the entry under the key shown there. For
     * example, screenSizePref holds the pref_lock_orientation entry; go by the key, not the field
     * name.
     */
    public Preference screenSizePref;
    public Preference singlePagePref;
    public Preference continuousScrollPref;
    public Preference readingDirectionPref;
    public Preference pageSpreadPref;
    public Preference fixedLayoutPref;
    public Preference brightnessPref;

    /**
     * When enabled, a preference shows the generic on/off or enabled text. When disabled, it shows
     * the summaryProvider resource, which the mask bit can replace. The enabled state is applied
     * last; callers pass the preference's own isEnabled(), so the state itself does not change.
     */
    public static void updatePreferenceSummary(
            SettingsFragment fragment, Preference preference, boolean enabled, int summaryProvider, int defaultsMask) {
        // bit 0x20 of the mask selects the default summary resource
        if ((defaultsMask & 32) != 0) {
            // Worked masks: 60 is 0x3C and has bit 0x20 set, so the continuous-scroll call passing
            // provider 0 ends up with summary_not_available. 28 is 0x1C and lacks the bit, so
            // those callers keep the resource they pass.
            summaryProvider = R.string.summary_not_available;
        }
        int summaryIfChecked = summaryProvider;
        // A two-state preference shows different text for checked and unchecked, so both are set.
        // When it is disabled, both show the same explanation.
        if (preference instanceof TwoStatePreference) {
            TwoStatePreference twoStatePreference = (TwoStatePreference) preference;
            int summaryOnRes = enabled ? R.string.summary_on : summaryIfChecked;
            twoStatePreference.setSummaryOn(twoStatePreference.getContext().getString(summaryOnRes));
            int summaryOffRes = enabled ? R.string.summary_off : summaryIfChecked;
            twoStatePreference.setSummaryOff(twoStatePreference.getContext().getString(summaryOffRes));
        } else {
            int summaryRes = enabled ? R.string.summary_enabled : summaryIfChecked;
            preference.setSummary(preference.getContext().getString(summaryRes));
        }
        preference.setEnabled(enabled);
    }

    /**
     * Hands a new instance to the viewer activity, so onCreate binds the preferences and
     * recomputes all states from scratch.
     */
    @Override
    public final void reloadFragment() {
        // Fails with an exception if onAttach has not attached the activity yet.
        BaseViewerActivity baseViewerActivity = this.viewerActivity;
        if (baseViewerActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewer");
            throw null;
        }
        baseViewerActivity.showFragment(new SettingsFragment(), false);
    }

    /**
     * Without both settings and profile, only continuousScrollPref is touched and the rest keep
     * their state. Runs from onCreate and after each content load.
     */
    public final void refreshPreferenceStates2() {
        ContentSettings it = this.settings;
        ContentProvider rusObj = this.profile;
        if (it == null || rusObj == null) {
            Preference preference = this.continuousScrollPref;
            if (preference != null) {
                preference.setEnabled(false);
                return;
            }
            return;
        }
        // Fixed layout shows continuous scroll and hides singlePagePref; other content does the
        // reverse.
        boolean fixedLayoutBook = it.isFixedLayout();
        Preference screenSizePref = this.screenSizePref;
        if (screenSizePref != null) {
            // Smallest width 600dp is the tablet cut-off here: it is shown below SDK 31 or on a
            // narrower screen. A 411dp phone on SDK 33 passes true; an 800dp screen on SDK 33
            // passes false.
            int isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
            screenSizePref.setVisible(Build.VERSION.SDK_INT < 31 || isTablet == 0);
        }
        Preference singlePagePref = this.singlePagePref;
        if (singlePagePref != null) {
            singlePagePref.setVisible(!fixedLayoutBook);
        }
        Preference continuousScrollPref = this.continuousScrollPref;
        if (continuousScrollPref != null) {
            continuousScrollPref.setVisible(fixedLayoutBook);
        }
        // An absent entry or a non-Boolean value counts as false, and the ClassCastException is
        // dropped on purpose.
        Serializable obj = (Serializable) it.pageData.get("FORCE_VERTICAL_CONTINUOUS_SCROLL");
        boolean value = false;
        if (obj != null) {
            try {
                value = ((Boolean) obj).booleanValue();
            } catch (ClassCastException e) {
            }
        }
        Serializable serializable = Boolean.valueOf(value);
        // Despite the later name isReflowable, this is true when the bookshelf forced vertical
        // scroll. Otherwise it is true only for a PublicationLoader whose ensureLoaded succeeds
        // and whose package document has scrollMode 1. For example, not forced, loaded, scrollMode
        // 0 gives false, which leaves continuous scroll enabled.
        boolean z = true;
        if (!((Boolean) serializable).booleanValue()) {
            PublicationInfo publicationInfoGetContent = rusObj.getContent();
            if (publicationInfoGetContent instanceof PublicationLoader) {
                PublicationLoader publicationLoader = (PublicationLoader) publicationInfoGetContent;
                z = publicationLoader.ensureLoaded() ? publicationLoader.packageDoc.scrollMode == 1 : false;
            } else {
                z = false;
            }
        }
        boolean isReflowable = z;
        Preference continuousScroll = this.continuousScrollPref;
        // Only updated while it is visible.
        if (continuousScroll != null && continuousScroll.isVisible()) {
            // Locked off whenever scrolling is set by the bookshelf call or by the book itself, so
            // the saved preference cannot override it.
            continuousScroll.setEnabled(!isReflowable);
            // With provider 0 and mask 60, the disabled text is always summary_not_available.
            updatePreferenceSummary(this, continuousScroll, continuousScroll.isEnabled(), 0, 60);
        }
        BaseViewerActivity baseViewerActivity = this.viewerActivity;
        if (baseViewerActivity == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewer");
            throw null;
        }
        // In scroll layout the four page-related preferences are disabled. Otherwise they are
        // enabled, except fixedLayoutPref, which is enabled only when the profile is an
        // ElementLayout.
        boolean scrollLayout = baseViewerActivity.isScrollLayout();
        if (scrollLayout) {
            Preference readingDirectionPref = this.readingDirectionPref;
            if (readingDirectionPref != null) {
                readingDirectionPref.setEnabled(false);
            }
            Preference pageSpreadPref = this.pageSpreadPref;
            if (pageSpreadPref != null) {
                pageSpreadPref.setEnabled(false);
            }
            Preference preference7 = this.fixedLayoutPref;
            if (preference7 != null) {
                preference7.setEnabled(false);
            }
            Preference brightnessPref = this.brightnessPref;
            if (brightnessPref != null) {
                brightnessPref.setEnabled(false);
            }
        } else {
            Preference preference9 = this.readingDirectionPref;
            if (preference9 != null) {
                preference9.setEnabled(true);
            }
            Preference preference10 = this.pageSpreadPref;
            if (preference10 != null) {
                preference10.setEnabled(true);
            }
            Preference preference11 = this.fixedLayoutPref;
            if (preference11 != null) {
                preference11.setEnabled(rusObj instanceof ElementLayout);
            }
            Preference preference12 = this.brightnessPref;
            if (preference12 != null) {
                preference12.setEnabled(true);
            }
        }
        // Summaries are set after the enabled states above, so isEnabled() already gives the
        // values just decided.
        Preference preference13 = this.readingDirectionPref;
        if (preference13 != null) {
            updatePreferenceSummary(this, preference13, preference13.isEnabled(), R.string.summary_not_in_scroll, 28);
        }
        Preference preference14 = this.pageSpreadPref;
        if (preference14 != null) {
            updatePreferenceSummary(this, preference14, preference14.isEnabled(), R.string.summary_not_in_scroll, 28);
        }
        Preference preference15 = this.fixedLayoutPref;
        if (preference15 != null) {
            // When disabled, this shows summary_not_available if scrolling is not locked and the
            // profile is not an ElementLayout, and summary_not_in_scroll otherwise. For example,
            // outside scroll layout a non-ElementLayout profile with scroll unlocked gets
            // summary_not_available.
            int fixedLayout = !isReflowable && !(rusObj instanceof ElementLayout) ? R.string.summary_not_available : R.string.summary_not_in_scroll;
            updatePreferenceSummary(this, preference15, preference15.isEnabled(), fixedLayout, 28);
        }
        Preference preference16 = this.brightnessPref;
        if (preference16 != null) {
            updatePreferenceSummary(this, preference16, preference16.isEnabled(), R.string.summary_not_in_scroll, 28);
        }
    }

    /**
     * super runs first; the refresh then reads this.settings and this.profile for the new content.
     */
    @Override
    public final void onContentLoaded(ContentSettings settings, ContentProvider profile) {
        Intrinsics.checkNotNullParameter(settings, "params");
        Intrinsics.checkNotNullParameter(profile, "container");
        super.onContentLoaded(settings, profile);
        refreshPreferenceStates2();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String str) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        // Only the continuous-scroll key is handled here; every other key goes to the base class.
        if (Intrinsics.areEqual(str, getString(R.string.pref_continuous_scroll))) {
            boolean isDebugSet =
                    preferences.getBoolean(
                            str, getResources().getBoolean(R.bool.continuous_scroll));
            ContentSettings settings = this.settings;
            if (settings == null) {
                // A change that arrives while settings is still null throws instead of publishing.
                throw new IllegalStateException();
            }
            // rebuild the content settings with the new preference and republish them
            ContentSettings copy = new ContentSettings(settings.contentKey, settings.flags);
            copy.putOption("OPT_PATH", settings.getOption("OPT_PATH"));
            copy.author = settings.author;
            copy.publisher = settings.publisher;
            copy.title = settings.title;
            // debug takes the new preference value, and FORCE_VERTICAL_CONTINUOUS_SCROLL is reset
            // to false. Once the copy is loaded, refreshPreferenceStates2 then looks only at the
            // book's scroll mode.
            copy.debug = isDebugSet;
            Boolean forceVertical = Boolean.FALSE;
            copy.pageData.put("FORCE_VERTICAL_CONTINUOUS_SCROLL", forceVertical);
            // Present only for image-list content, which is the only type the bookshelf handler
            // stores it for.
            Serializable direction = (Serializable) settings.pageData.get("PAGE_PROGRESSION_DIRECTION");
            if (direction != null) {
                copy.pageData.put("PAGE_PROGRESSION_DIRECTION", direction);
            }
            String baseUrl = settings.getOption("OPT_WEB_CONTENT_BASE_URL");
            if (baseUrl != null) {
                copy.putOption("OPT_WEB_CONTENT_BASE_URL", baseUrl);
            }
            String metadataJson = settings.getOption("OPT_WEB_CONTENT_METADATA_JSON");
            if (metadataJson != null) {
                copy.putOption("OPT_WEB_CONTENT_METADATA_JSON", metadataJson);
            }
            String cacheDirPath = settings.getOption("OPT_WEB_CONTENT_SAVE_DIR_PATH");
            if (cacheDirPath != null) {
                copy.putOption("OPT_WEB_CONTENT_SAVE_DIR_PATH", cacheDirPath);
            }
            String licenseJson = settings.getOption("OPT_GUARDIAN_LICENSE_JSON");
            if (licenseJson != null) {
                copy.putOption("OPT_GUARDIAN_LICENSE_JSON", licenseJson);
            }
            // Only publishes; unlike the bookshelf handler, no activity is started here.
            ContentPublisher.publish(requireContext(), copy);
            return;
        }
        super.onSharedPreferenceChanged(preferences, str);
    }

    @Override
    public final void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a SimpleCpvActivity.
        this.viewerActivity = (SimpleCpvActivity) context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each lookup must succeed: a key missing from the preference screen throws from
        // checkNotNull during onCreate.
        Preference preferenceQ = findPreference(getString(R.string.pref_lock_orientation));
        Intrinsics.checkNotNull(preferenceQ);
        this.screenSizePref = preferenceQ;
        Preference preferenceQ2 = findPreference(getString(R.string.pref_text_scroll));
        Intrinsics.checkNotNull(preferenceQ2);
        this.singlePagePref = preferenceQ2;
        Preference preferenceQ3 = findPreference(getString(R.string.pref_continuous_scroll));
        Intrinsics.checkNotNull(preferenceQ3);
        this.continuousScrollPref = preferenceQ3;
        Preference preferenceQ4 = findPreference(getString(R.string.pref_keep_scale));
        Intrinsics.checkNotNull(preferenceQ4);
        this.readingDirectionPref = preferenceQ4;
        Preference preferenceQ5 = findPreference(getString(R.string.pref_landscape_spread));
        Intrinsics.checkNotNull(preferenceQ5);
        this.pageSpreadPref = preferenceQ5;
        Preference preferenceQ6 = findPreference(getString(R.string.pref_image_spread));
        Intrinsics.checkNotNull(preferenceQ6);
        this.fixedLayoutPref = preferenceQ6;
        Preference preferenceQ7 = findPreference(getString(R.string.pref_page_animation));
        Intrinsics.checkNotNull(preferenceQ7);
        this.brightnessPref = preferenceQ7;
        // Runs once here so the states are set before content arrives; when settings or profile is
        // still null, only continuous scroll is disabled.
        refreshPreferenceStates2();
    }
}
