/*
 * Fills a ResetPasswordActivity's cyleniaClient field from a Provider, either through the
 * injectMembers instance method or through the static injectCyleniaClient helper.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordActivity_MembersInjector implements MembersInjector<ResetPasswordActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public ResetPasswordActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    // The assert only runs when assertions are enabled, so a null provider can still be stored
    // here.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<ResetPasswordActivity> create(Provider<CyleniaClient> cyleniaClientProvider) {
      return new ResetPasswordActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(ResetPasswordActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A new get() call runs on every injection, so whether activities share one client depends on
    // how the provider is scoped.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * This helper has no null check, so a null instance throws NullPointerException only after get()
   * has run.
   */
  public static void injectCyleniaClient(ResetPasswordActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
