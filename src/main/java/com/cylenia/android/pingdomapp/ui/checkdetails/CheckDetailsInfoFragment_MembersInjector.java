/*
 * Supplies a CheckDetailsInfoFragment with its CyleniaClient under Dagger's MembersInjector
 * contract. The provider is kept from construction onward, and each injection asks it for a client
 * and stores the result in the fragment's field.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckDetailsInfoFragment_MembersInjector implements MembersInjector<CheckDetailsInfoFragment> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public CheckDetailsInfoFragment_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    // Enforced only with assertions enabled; without them a null provider is kept and fails on its
    // first get.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<CheckDetailsInfoFragment> create(Provider<CyleniaClient> cyleniaClientProvider) {  
    return new CheckDetailsInfoFragment_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(CheckDetailsInfoFragment instance) {  
    // Refuses a null fragment before any client is requested.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * Static form with no null guard; a null fragment raises NullPointerException at the field
   * write.
   */
  public static void injectCyleniaClient(CheckDetailsInfoFragment instance, Provider<CyleniaClient> cyleniaClientProvider) {  
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
