/*
 * Looks up the registered CrashlyticsCore and switches data collection on or off. The setter
 * stores the choice in SharedPreferences, then, under a second lock, recomputes the state and
 * flips the a flag only when it actually changes.
 */
package crashlytics;

import A.f_2;

import F2.g_2;

import O2.s_2;

import W1.j_2;

import android.content.SharedPreferences;

public final class CrashlyticsCore {

  public final s_2 dataCollection;

  public CrashlyticsCore(s_2 inCollection) {
    this.dataCollection = inCollection;
  }

  /**
   * Throws NullPointerException instead of returning null when the registry has no instance.
   */
  public static CrashlyticsCore getInstance() {
    CrashlyticsCore crashlyticsCore1 = (CrashlyticsCore) g_2.e().c(CrashlyticsCore.class);
    if(crashlyticsCore1 == null) {
      throw new NullPointerException("FirebaseCrashlytics component is not present.");
    }

    return crashlyticsCore1;
  }

  public final void setCollectionEnabled(Boolean isEnabled) {

    f_2 arbiter1 = this.dataCollection.b;
    synchronized (arbiter1) {
      arbiter1.b = false;
      arbiter1.g = isEnabled;
      SharedPreferences.Editor editor = ((SharedPreferences) arbiter1.c).edit();
      // Null removes the stored key instead of writing a value.
      if(isEnabled != null) {
        editor.putBoolean("firebase_crashlytics_collection_enabled", isEnabled.booleanValue());
      } else {
        editor.remove("firebase_crashlytics_collection_enabled");
      }
      // apply() commits in memory at once and writes to disk in the background.
      editor.apply();
      Object object = arbiter1.e;
      synchronized (object) {
        boolean isEnabledBoolean = arbiter1.f();
        // Enabling calls d(null) on the current f only once per transition; disabling replaces f
        // with a new j_2, so the next enable acts on a fresh object.
        if(isEnabledBoolean) {
          if(!arbiter1.a) {
            ((j_2) arbiter1.f).d(null);
            arbiter1.a = true;
          }

        } else {
          if(arbiter1.a) {
            arbiter1.f = new j_2();
            arbiter1.a = false;
          }

        }
      }
    }
  }

}
