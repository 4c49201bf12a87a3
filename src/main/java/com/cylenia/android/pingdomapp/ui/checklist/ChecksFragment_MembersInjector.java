/*
 * Sets the cylenia client field of a ChecksFragment from a Provider. The create factory builds the
 * injector. injectMembers rejects a null fragment before assigning the field. The static
 * injectCyleniaClient assigns from whatever provider it is given, without that null check.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChecksFragment_MembersInjector implements MembersInjector<ChecksFragment> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public ChecksFragment_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    // Java asserts only run when assertions are enabled, so this check may be skipped.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<ChecksFragment> create(Provider<CyleniaClient> cyleniaClientProvider) {  
    return new ChecksFragment_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(ChecksFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so the fragment receives whatever instance the provider
    // returns at that moment.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
  
  public static void injectCyleniaClient(ChecksFragment instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
