/*
 * Dagger members injector that fills the cyleniaClient field of a PackageUpdaterFromLessThan7 from
 * a provider, taking a new value from the provider on each injection.
 */
package com.cylenia.android.pingdomapp.update;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PackageUpdaterFromLessThan7_MembersInjector implements MembersInjector<PackageUpdaterFromLessThan7> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public PackageUpdaterFromLessThan7_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    // This check runs only when assertions are enabled; otherwise a null provider fails later, at
    // get().
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<PackageUpdaterFromLessThan7> create(Provider<CyleniaClient> cyleniaClientProvider) {
    return new PackageUpdaterFromLessThan7_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(PackageUpdaterFromLessThan7 instance) {
    // The instance method rejects null with a message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * The static variant has no null check, so a null instance fails on the field write.
   */
  public static void injectCyleniaClient(PackageUpdaterFromLessThan7 instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
