/*
 * Registers breadcrumb handlers and forwards event bundles into one shared BreadcrumbState.
 * Registration locks on that state object, so it serialises with other code synchronising on the
 * same instance.
 */
package crashlytics;

import F2.h_2;

import android.os.Bundle;
import android.util.Log;

public final class BreadcrumbRegistrar implements M2.a_2 {

  public final BreadcrumbState state;

  public BreadcrumbRegistrar(BreadcrumbState state) {
    this.state = state;
  }


  /**
   * Hands the bundle to whichever events sink the volatile field holds at call time.
   */
  @Override
  public void a(Bundle eventContent) {
    ((s2.e_2) this.state.events).a(eventContent);
  }

  public void registerBreadcrumbHandler(h_2 inHandler) {

    BreadcrumbState state = this.state;
    synchronized (state) {
      ((java.util.ArrayList) state.handlers).add(inHandler);
      g3.e_2 logger = (g3.e_2) state.logger;
      // Dereferences the logger, so a null logger fails here with NullPointerException.
      logger.getClass();
      if(Log.isLoggable("FirebaseCrashlytics", 3)) {
        Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
      }
    }
  }
}
