/*
 * Fills the cyleniaClient field of a TmsCheckDetailsActivity from a provider, either through the
 * injector that create returns or through the static injectCyleniaClient helper.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class TmsCheckDetailsActivity_MembersInjector implements MembersInjector<TmsCheckDetailsActivity> {
  // Queried on each injection rather than once here, so the provider's own scoping decides whether
  // activities share one client.
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public TmsCheckDetailsActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<TmsCheckDetailsActivity> create(
      Provider<CyleniaClient> cyleniaClientProvider) {
    return new TmsCheckDetailsActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(TmsCheckDetailsActivity instance) {
    // The null check comes before the provider is touched, so a null activity never triggers
    // client creation.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  public static void injectCyleniaClient(
      TmsCheckDetailsActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    // Unlike injectMembers, this has no explicit null check.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
