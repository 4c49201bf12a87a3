/*
 * Supplies a CheckDetailsActivity with its CyleniaClient under Dagger's MembersInjector contract.
 * The provider is captured once at construction, and each injection pulls a client from it into
 * the activity's field.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckDetailsActivity_MembersInjector implements MembersInjector<CheckDetailsActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public CheckDetailsActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    // This check runs only when assertions are enabled; otherwise a null provider is stored and
    // fails at the first injection.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<CheckDetailsActivity> create(Provider<CyleniaClient> cyleniaClientProvider) {  
    return new CheckDetailsActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(CheckDetailsActivity instance) {  
    // A null target is rejected before the provider is asked for a client.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * Static variant that skips the null check, so a null instance fails when the field is written.
   */
  public static void injectCyleniaClient(CheckDetailsActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {  
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
