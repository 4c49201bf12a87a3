/*
 * Supplies a SignupActivity with its CyleniaClient by pulling one from the Provider each time
 * injection runs. create wraps a provider in an injector, and injectMembers or the static
 * injectCyleniaClient then assign the activity's field directly, so that field must be visible
 * from this package.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignupActivity_MembersInjector implements MembersInjector<SignupActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public SignupActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<SignupActivity> create(
      Provider<CyleniaClient> cyleniaClientProvider) {
    return new SignupActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(SignupActivity instance) {
    // A null target fails at once with a clear message instead of at the field write below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  public static void injectCyleniaClient(
      SignupActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
