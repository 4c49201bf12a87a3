/*
 * Sets a TMSIssueDetailsActivity's cyleniaClient field from a CyleniaClient provider, either
 * through an injector built by create or through the static injectCyleniaClient helper; each
 * injection calls the provider's get once.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TMSIssueDetailsActivity_MembersInjector implements MembersInjector<TMSIssueDetailsActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public TMSIssueDetailsActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {
    // This check runs only when the JVM has assertions enabled; otherwise a null provider gets
    // through and fails later at get.
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<TMSIssueDetailsActivity> create(
      Provider<CyleniaClient> cyleniaClientProvider) {
    return new TMSIssueDetailsActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(TMSIssueDetailsActivity instance) {
    // A null activity fails here with an explicit message instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * Unlike injectMembers, this does not check instance for null.
   */
  public static void injectCyleniaClient(
      TMSIssueDetailsActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
