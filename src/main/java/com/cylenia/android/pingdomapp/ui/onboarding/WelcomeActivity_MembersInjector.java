/*
 * Fills the cyleniaClient field of a WelcomeActivity from a Provider held since construction.
 * create builds the injector, and injectMembers sets the field on one instance and rejects null.
 * injectCyleniaClient sets the same field from a provider the caller passes in, without the null
 * check.
 */
package com.cylenia.android.pingdomapp.ui.onboarding;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public WelcomeActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<WelcomeActivity> create(Provider<CyleniaClient> cyleniaClientProvider) {  
      return new WelcomeActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again, so whether activities share one client depends on how the
    // provider is scoped.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  public static void injectCyleniaClient(WelcomeActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
