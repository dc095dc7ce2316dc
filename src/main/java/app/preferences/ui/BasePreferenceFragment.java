package app.preferences.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.DialogPreference;

import app.reader2.BaseViewerActivity;
import app.reader2.ContentListener;
import app.reader2.ContentSettings;

import epub.ContentProvider;

import java.util.Objects;

import jp.welvimex.android.publus.viewer.preference.InitializePreference;

import m0.r_2;

public abstract class BasePreferenceFragment extends r_2 implements SharedPreferences.OnSharedPreferenceChangeListener, ContentListener {
    public BaseViewerActivity host;
    public ContentSettings settings;
    public ContentProvider profile;

    /**
     * Unregisters the listener that C registers, so change callbacks stop while the fragment is
     * not active.
     */
    @Override
    public final void B() {
        this.K = true;
        SharedPreferences sharedPreferences = d0.b();
        Objects.requireNonNull(sharedPreferences);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void C() {
        this.K = true;
        SharedPreferences sharedPreferences = d0.b();
        Objects.requireNonNull(sharedPreferences);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Only InitializePreference opens the reset dialog; every other dialog preference falls
     * through to the superclass.
     */
    @Override
    public final void S(DialogPreference dialogPreference) {
        ResetConfirmDialog resetConfirmDialog;
        if (dialogPreference instanceof InitializePreference) {
            InitializePreference initializePreference = (InitializePreference) dialogPreference;
            Context context = L();
            String str = d0.f;
            String[] strArr = initializePreference.entries;
            resetConfirmDialog = new ResetConfirmDialog();
            Bundle bundle = new Bundle();
            bundle.putString("key", context.getResources().getString(2131886280));
            // The dialog gets the store name and key list so that on confirm it can remove those
            // keys itself.
            bundle.putString("BUNDLE_KEY_SHARED_PREFERENCE_NAME", str);
            bundle.putStringArray("BUNDLE_KEY_KEY_LIST", strArr);
            resetConfirmDialog.O(bundle);
        } else {
            resetConfirmDialog = null;
        }
        if (resetConfirmDialog != null) {
            // ResetConfirmDialog throws on attach unless n(true) returns a SettingsFragment, so
            // this path needs that subclass.
            resetConfirmDialog.P(this);
            resetConfirmDialog.T(k(), null);
            return;
        }
        super.S(dialogPreference);
    }

    /**
     * Throws IllegalStateException until v(Context) has stored the host.
     */
    public final BaseViewerActivity requireHost() {
        BaseViewerActivity baseViewerActivity = host;
        if (baseViewerActivity == null) {
            throw new IllegalStateException();
        }
        return baseViewerActivity;
    }

    @Override
    public void onContentLoaded(ContentSettings contentSettings, ContentProvider contentProvider) {
        this.settings = contentSettings;
        this.profile = contentProvider;
    }

    /**
     * Clearing content keeps the last settings and profile; nothing is reset here.
     */
    @Override
    public final void onContentCleared() {
    }

    @Override
    public void v(Context context) {
        super.v(context);
        // The attaching context must be a BaseViewerActivity, otherwise this cast throws
        // ClassCastException.
        host = (BaseViewerActivity) context;
    }
}
