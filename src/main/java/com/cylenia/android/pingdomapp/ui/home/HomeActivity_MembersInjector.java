/*
 * Supplies HomeActivity's cyleniaClient field from a Dagger Provider. injectMembers rejects a null
 * activity with a NullPointerException, then assigns provider.get(); whether that is a new or
 * shared client depends on the provider's scope. The static injectCyleniaClient makes the same
 * assignment without the null check.
 */
package com.cylenia.android.pingdomapp.ui.home;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public HomeActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    // Checked only when assertions are enabled at runtime.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<CyleniaClient> cyleniaClientProvider) {
    return new HomeActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  public static void injectCyleniaClient(
      HomeActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
