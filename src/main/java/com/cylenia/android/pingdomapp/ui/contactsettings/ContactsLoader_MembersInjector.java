/*
 * Gives a ContactsLoader its CyleniaClient by writing the instance's field from a provider. create
 * wraps a provider in an injector. injectMembers and the static helper each call the provider once
 * per use and assign the client it returns.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsLoader_MembersInjector implements MembersInjector<ContactsLoader> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public ContactsLoader_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    // This check runs only when assertions are enabled, so a null provider otherwise fails later,
    // at the first injection.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<ContactsLoader> create(Provider<CyleniaClient> cyleniaClientProvider) {  
      return new ContactsLoader_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(ContactsLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * This skips the null check, so a null instance fails with a NullPointerException on the field
   * write, after the provider has already been called.
   */
  public static void injectCyleniaClient(ContactsLoader instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
