/*
 * Member injection for HTTPIssueDetailsActivity, which fills the activity's cyleniaClient field
 * from a CyleniaClient provider held since construction. The create factory and the constructor
 * both keep that provider, and injectMembers reads it once per call.
 */
package com.cylenia.android.pingdomapp.ui.outagetimeline;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HTTPIssueDetailsActivity_MembersInjector implements MembersInjector<HTTPIssueDetailsActivity> {
  private final Provider<CyleniaClient> cyleniaClientProvider;

  public HTTPIssueDetailsActivity_MembersInjector(Provider<CyleniaClient> cyleniaClientProvider) {  
    // The assert runs only when Java assertions are enabled, so a null provider may otherwise be
    // stored and fail later at get().
    assert cyleniaClientProvider != null;
    this.cyleniaClientProvider = cyleniaClientProvider;
  }

  public static MembersInjector<HTTPIssueDetailsActivity> create(Provider<CyleniaClient> cyleniaClientProvider) {  
    return new HTTPIssueDetailsActivity_MembersInjector(cyleniaClientProvider);
  }

  @Override
  public void injectMembers(HTTPIssueDetailsActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so what the activity receives depends on the provider's
    // scoping.
    instance.cyleniaClient = cyleniaClientProvider.get();
  }

  /**
   * Injects only this field, drawing from the provider passed in rather than the stored one.
   */
  public static void injectCyleniaClient(HTTPIssueDetailsActivity instance, Provider<CyleniaClient> cyleniaClientProvider) {
    instance.cyleniaClient = cyleniaClientProvider.get();
  }
}
