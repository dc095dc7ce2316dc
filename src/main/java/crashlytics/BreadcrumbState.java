/*
 * Holds the handler list, logger and events sink used by breadcrumb code, filled either from a
 * provider or from a ready-made handlers object.
 */
package crashlytics;

import F2.h_2;

import I2.o_2;

import c0.j_2;

import java.util.ArrayList;

public final class BreadcrumbState {

  public final Object handlers;
  public volatile Object logger;
  public volatile Object events;

  public BreadcrumbState(o_2 provider) {
    this.logger = new g3.e_2(4);
    this.handlers = new ArrayList<>();
    this.events = new s2.e_2(3);
    // Registering comes last, so the provider gets this object with all three fields set.
    provider.a(new h_2(10, this));
  }

  /**
   * Only the handlers are set here; logger and events stay null.
   */
  public BreadcrumbState(j_2 handlers) {
    this.handlers = handlers;
  }

}
