/*
 * Dagger members injector that sets the cyleniaClient field of a NotificationService from a
 * provider; create wraps a provider, and injectMembers asks it for a value on each call.
 */
package com.cylenia.android.pingdomapp.service.notification;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationService_MembersInjector
    implements MembersInjector<NotificationService> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public NotificationService_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    // The assert only runs when assertions are enabled; otherwise a null provider is stored and
    // only fails at its first get().
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<NotificationService> create(
      Provider<CyleniaClient> cyleniaClientProvider) {
    return new NotificationService_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(NotificationService instance) {
    // A null instance fails here with a clear message rather than at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * The static form writes the field without checking the instance for null.
   */
  public static void injectCyleniaClient(
      NotificationService instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
