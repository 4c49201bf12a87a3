/*
 * Sets RequestManager's injected cyleniaClient field from a provider given at creation.
 * DaggerAppComponent builds this injector with its shared caching provider, and RequestManager's
 * constructor triggers injectMembers through the component, so the field is filled before the
 * singleton is returned. A null instance is rejected with a NullPointerException, while
 * injectCyleniaClient makes the same assignment without that check.
 */
package com.cylenia.android.pingdomapp.http;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestManager_MembersInjector implements MembersInjector<RequestManager> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public RequestManager_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<RequestManager> create(Provider<CyleniaClient> cyleniaClientProvider) {
    return new RequestManager_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(RequestManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Reads the provider on every call; with the component's DoubleCheck provider this returns the
    // same cached client each time.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  public static void injectCyleniaClient(RequestManager instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
