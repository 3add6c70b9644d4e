/*
 * Creates BackgroundValsaFenController with its no-argument constructor. The factory has no state,
 * so create() hands out one shared factory, while each get() still returns a new controller.
 */
package com.ralvonex.ballylivetv.feature.presentation.player;

import dagger.internal.Factory;

public final class BackgroundValsaFenController_Factory implements Factory<BackgroundValsaFenController> {
  @Override
  public BackgroundValsaFenController get() {
    return newInstance();
  }

  public static BackgroundValsaFenController_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BackgroundValsaFenController newInstance() {
    return new BackgroundValsaFenController();
  }

  private static final class InstanceHolder {
    static final BackgroundValsaFenController_Factory INSTANCE = new BackgroundValsaFenController_Factory();
  }
}
