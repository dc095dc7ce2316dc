package app.viewer;

import a5.g_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import app.reader2.BaseViewerActivity;
import app.reader2.ContentPublisher;
import app.reader2.ContentSettings;

import com.example.animate_bookshelf.SimpleCpvActivity;

import epub.ContentProvider;
import epub.ElementLayout;
import epub.PublicationInfo;
import epub.PublicationLoader;

import java.io.Serializable;

public final class SettingsFragment extends app.preferences.ui.SettingsFragment {
    public SimpleCpvActivity viewerActivity;
    public Preference screenSizePref;
    public Preference singlePagePref;
    public Preference continuousScrollPref;
    public Preference readingDirectionPref;
    public Preference pageSpreadPref;
    public Preference fixedLayoutPref;
    public Preference brightnessPref;

    /**
     * If bit 0x20 of defaultsMask is set, the caller's summaryProvider is replaced. The mask 60
     * (0x3C) has it, so the 0 passed for continuous scroll is ignored; 28 (0x1C) lacks it, so the
     * caller's resource is kept. When enabled, fixed texts are used; when not, the summaryProvider
     * text is shown.
     */
    public static void updatePreferenceSummary(
            SettingsFragment fragment, Preference preference, boolean enabled, int summaryProvider, int defaultsMask) {
        // bit 0x20 of the mask selects the default summary resource
        if ((defaultsMask & 32) != 0) {
            summaryProvider = 2131886296;
        }
        int summaryIfChecked = summaryProvider;
        if (preference instanceof TwoStatePreference) {
            TwoStatePreference twoStatePreference = (TwoStatePreference) preference;
            int summaryOnRes = enabled ? 2131886295 : summaryIfChecked;
            // Each text is followed by g() only under its matching T branch, so one of the two g()
            // calls runs, not both.
            twoStatePreference.U = twoStatePreference.h.getString(summaryOnRes);
            if (twoStatePreference.T) {
                twoStatePreference.g();
            }
            int summaryOffRes = enabled ? 2131886294 : summaryIfChecked;
            twoStatePreference.V = twoStatePreference.h.getString(summaryOffRes);
            if (!twoStatePreference.T) {
                twoStatePreference.g();
            }
        } else {
            int summaryRes = enabled ? 2131886293 : summaryIfChecked;
            preference.v(preference.h.getString(summaryRes));
        }
        preference.t(enabled);
    }

    @Override
    public final void reloadFragment() {
        // Fails with an exception if v() has not attached the activity yet.
        BaseViewerActivity baseViewerActivity = this.viewerActivity;
        if (baseViewerActivity == null) {
            g_2.g("viewer");
            throw null;
        }
        baseViewerActivity.showFragment(new SettingsFragment(), false);
    }

    /**
     * Without both settings and profile, only continuousScrollPref is touched and the rest keep
     * their state. Runs from w() and after each content load.
     */
    public final void refreshPreferenceStates2() {
        ContentSettings it = this.settings;
        ContentProvider rusObj = this.profile;
        if (it == null || rusObj == null) {
            Preference preference = this.continuousScrollPref;
            if (preference != null) {
                preference.t(false);
                return;
            }
            return;
        }
        // readingDirection holds isFixedLayout(), not a direction.
        boolean readingDirection = it.isFixedLayout();
        Preference preference2 = this.screenSizePref;
        if (preference2 != null) {
            // Smallest width 600dp is the tablet cut-off here: w() gets true below SDK 31 or on a
            // narrower screen. A 411dp phone on SDK 33 passes true; an 800dp screen on SDK 33
            // passes false.
            int isTablet = l().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
            preference2.w(Build.VERSION.SDK_INT < 31 || isTablet == 0);
        }
        Preference preference3 = this.singlePagePref;
        if (preference3 != null) {
            preference3.w(!readingDirection);
        }
        Preference preference4 = this.continuousScrollPref;
        if (preference4 != null) {
            preference4.w(readingDirection);
        }
        // A stored value that is not a Boolean is read as false instead of failing.
        Serializable obj = (Serializable) it.pageData.get("FORCE_VERTICAL_CONTINUOUS_SCROLL");
        boolean value = false;
        if (obj != null) {
            try {
                value = ((Boolean) obj).booleanValue();
            } catch (ClassCastException e) {
            }
        }
        Serializable serializable = Boolean.valueOf(value);
        // z ends true when the forced flag is set; otherwise only when the content is a
        // PublicationLoader that loads and has scrollMode 1. Other content, or a failed load,
        // gives false.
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
        // Only updated while its C flag is set.
        if (continuousScroll != null && continuousScroll.C) {
            continuousScroll.t(!isReflowable);
            updatePreferenceSummary(this, continuousScroll, continuousScroll.f(), 0, 60);
        }
        BaseViewerActivity baseViewerActivity = this.viewerActivity;
        if (baseViewerActivity == null) {
            g_2.g("viewer");
            throw null;
        }
        // In scroll layout all four layout preferences get false. Otherwise they get true, except
        // fixedLayoutPref, which gets true only for an ElementLayout profile.
        boolean readingDirection2 = baseViewerActivity.isScrollLayout();
        if (readingDirection2) {
            Preference preference5 = this.readingDirectionPref;
            if (preference5 != null) {
                preference5.t(false);
            }
            Preference preference6 = this.pageSpreadPref;
            if (preference6 != null) {
                preference6.t(false);
            }
            Preference preference7 = this.fixedLayoutPref;
            if (preference7 != null) {
                preference7.t(false);
            }
            Preference preference8 = this.brightnessPref;
            if (preference8 != null) {
                preference8.t(false);
            }
        } else {
            Preference preference9 = this.readingDirectionPref;
            if (preference9 != null) {
                preference9.t(true);
            }
            Preference preference10 = this.pageSpreadPref;
            if (preference10 != null) {
                preference10.t(true);
            }
            Preference preference11 = this.fixedLayoutPref;
            if (preference11 != null) {
                preference11.t(rusObj instanceof ElementLayout);
            }
            Preference preference12 = this.brightnessPref;
            if (preference12 != null) {
                preference12.t(true);
            }
        }
        Preference preference13 = this.readingDirectionPref;
        if (preference13 != null) {
            updatePreferenceSummary(this, preference13, preference13.f(), 2131886332, 28);
        }
        Preference preference14 = this.pageSpreadPref;
        if (preference14 != null) {
            updatePreferenceSummary(this, preference14, preference14.f(), 2131886332, 28);
        }
        Preference preference15 = this.fixedLayoutPref;
        if (preference15 != null) {
            int fixedLayout = !isReflowable && !(rusObj instanceof ElementLayout) ? 2131886296 : 2131886332;
            updatePreferenceSummary(this, preference15, preference15.f(), fixedLayout, 28);
        }
        Preference preference16 = this.brightnessPref;
        if (preference16 != null) {
            updatePreferenceSummary(this, preference16, preference16.f(), 2131886332, 28);
        }
    }

    @Override
    public final void onContentLoaded(ContentSettings settings, ContentProvider profile) {
        g_2.e(settings, "params");
        g_2.e(profile, "container");
        // The refresh runs after the base class has handled the new content.
        super.onContentLoaded(settings, profile);
        refreshPreferenceStates2();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String str) {
        g_2.e(preferences, "preferences");
        // This key is the same one BookshelfMethodHandler reads to set debug, so a change here
        // rebuilds and republishes the settings. A missing value falls back to the boolean
        // resource default.
        if (g_2.a(str, m(2131886331))) {
            boolean isDebugSet =
                    preferences.getBoolean(
                            str, l().getBoolean(2131034122));
            ContentSettings settings = this.settings;
            if (settings == null) {
                throw new IllegalStateException();
            }
            // rebuild the content settings with the new preference and republish them
            ContentSettings copy = new ContentSettings(settings.contentKey, settings.flags);
            copy.putOption("OPT_PATH", settings.getOption("OPT_PATH"));
            copy.author = settings.author;
            copy.publisher = settings.publisher;
            copy.title = settings.title;
            copy.debug = isDebugSet;
            Boolean forceVertical = Boolean.FALSE;
            copy.pageData.put("FORCE_VERTICAL_CONTINUOUS_SCROLL", forceVertical);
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
            ContentPublisher.publish(L(), copy);
            return;
        }
        super.onSharedPreferenceChanged(preferences, str);
    }

    @Override
    public final void v(Context context) {
        g_2.e(context, "context");
        super.v(context);
        // Attaching to any context that is not a SimpleCpvActivity throws ClassCastException.
        this.viewerActivity = (SimpleCpvActivity) context;
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        // All seven fields are filled before the refresh at the end, so that first refresh sees
        // every preference.
        Preference preferenceQ = Q(m(2131886276));
        g_2.b(preferenceQ);
        this.screenSizePref = preferenceQ;
        Preference preferenceQ2 = Q(m(2131886282));
        g_2.b(preferenceQ2);
        this.singlePagePref = preferenceQ2;
        Preference preferenceQ3 = Q(m(2131886331));
        g_2.b(preferenceQ3);
        this.continuousScrollPref = preferenceQ3;
        Preference preferenceQ4 = Q(m(2131886272));
        g_2.b(preferenceQ4);
        this.readingDirectionPref = preferenceQ4;
        Preference preferenceQ5 = Q(m(2131886273));
        g_2.b(preferenceQ5);
        this.pageSpreadPref = preferenceQ5;
        Preference preferenceQ6 = Q(m(2131886268));
        g_2.b(preferenceQ6);
        this.fixedLayoutPref = preferenceQ6;
        Preference preferenceQ7 = Q(m(2131886257));
        g_2.b(preferenceQ7);
        this.brightnessPref = preferenceQ7;
        refreshPreferenceStates2();
    }
}
