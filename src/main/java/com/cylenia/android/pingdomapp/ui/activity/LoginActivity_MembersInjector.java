/*
 * Sets a LoginActivity's cyleniaClient field from a Provider held since construction, so Dagger
 * can inject it through the MembersInjector interface.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public LoginActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    // Asserts run only when enabled, so a null provider may slip through here and fail later at
    // get().
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<CyleniaClient> cyleniaClientProvider) {
    return new LoginActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider anew, so whether activities share one client depends on the
    // provider's scope.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  public static void injectCyleniaClient(
      LoginActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    // A null instance fails here with a plain NullPointerException instead of the message above.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
