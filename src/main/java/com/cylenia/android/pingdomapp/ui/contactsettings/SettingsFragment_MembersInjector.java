/*
 * Sets the CyleniaClient field of a SettingsFragment from a provider. create builds an injector
 * around the provider. Both injectMembers and the static helper request a client from the provider
 * on every call, then store it on the given fragment.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public SettingsFragment_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    // The assert does nothing unless assertions are on, so a null provider otherwise goes
    // unnoticed until injection.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<CyleniaClient> cyleniaClientProvider) {  
      return new SettingsFragment_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * Unlike injectMembers, this has no explicit null check on the instance, so the provider is
   * called before a null fragment fails.
   */
  public static void injectCyleniaClient(SettingsFragment instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
