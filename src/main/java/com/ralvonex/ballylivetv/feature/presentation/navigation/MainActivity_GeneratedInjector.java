/*
 * Lets an injector fill MainActivity's injected members through injectMainActivity.
 */
package com.ralvonex.ballylivetv.feature.presentation.navigation;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
