/*
 * Wires the app's object graph. A Builder collects an AppModule, build() passes it to the private
 * constructor, and initialize() turns the module's CyleniaClient factory into one caching provider
 * shared by eighteen members injectors. Each inject overload hands its argument to the matching
 * injector, which fills that object's injected fields from the shared provider. Every injector
 * reads the same DoubleCheck-wrapped provider, so all objects injected through one component
 * instance receive the same CyleniaClient, taken from the module on the first injection that asks
 * for it. The component must be fully built before any inject call, since the injectors only exist
 * once initialize() has run.
 */
package com.cylenia.android.pingdomapp.di;

import com.cylenia.android.pingdomapp.account.AuthController;
import com.cylenia.android.pingdomapp.account.AuthController_MembersInjector;
import com.cylenia.android.pingdomapp.http.RequestManager;
import com.cylenia.android.pingdomapp.http.RequestManager_MembersInjector;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.service.notification.NotificationService_MembersInjector;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.ui.activity.LoginActivity;
import com.cylenia.android.pingdomapp.ui.activity.LoginActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.activity.ResetPasswordActivity;
import com.cylenia.android.pingdomapp.ui.activity.ResetPasswordActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.activity.SignupActivity;
import com.cylenia.android.pingdomapp.ui.activity.SignupActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsActivity;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsInfoFragment;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsInfoFragment_MembersInjector;
import com.cylenia.android.pingdomapp.ui.checklist.ChecksFragment;
import com.cylenia.android.pingdomapp.ui.checklist.ChecksFragment_MembersInjector;
import com.cylenia.android.pingdomapp.ui.contactsettings.ContactsLoader;
import com.cylenia.android.pingdomapp.ui.contactsettings.ContactsLoader_MembersInjector;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragment;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragment_MembersInjector;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.onboarding.WelcomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WelcomeActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.outagelist.OutagesFragment;
import com.cylenia.android.pingdomapp.ui.outagelist.OutagesFragment_MembersInjector;
import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity;
import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsCheckDetailsActivity;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsCheckDetailsActivity_MembersInjector;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity_MembersInjector;
import com.cylenia.android.pingdomapp.update.PackageUpdaterFromLessThan7;
import com.cylenia.android.pingdomapp.update.PackageUpdaterFromLessThan7_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Single source of the CyleniaClient for this component; it caches the first value it obtains
   * from AppModule, so later get() calls return that same instance instead of asking the module
   * again.
   */
  private Provider<CyleniaClient> providesCyleniaClientProvider;
  /**
   * Each MembersInjector field here holds the injector for one target type; all are assigned in
   * initialize() from the shared client provider, so they are set once construction finishes.
   */
  private MembersInjector<AuthController> authControllerMembersInjector;
  private MembersInjector<RequestManager> requestManagerMembersInjector;
  private MembersInjector<NotificationService> notificationServiceMembersInjector;
  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;
  private MembersInjector<HomeActivity> homeActivityMembersInjector;
  private MembersInjector<LoginActivity> loginActivityMembersInjector;
  private MembersInjector<ResetPasswordActivity> resetPasswordActivityMembersInjector;
  private MembersInjector<SignupActivity> signupActivityMembersInjector;
  private MembersInjector<CheckDetailsActivity> checkDetailsActivityMembersInjector;
  private MembersInjector<CheckDetailsInfoFragment> checkDetailsInfoFragmentMembersInjector;
  private MembersInjector<ChecksFragment> checksFragmentMembersInjector;
  private MembersInjector<ContactsLoader> contactsLoaderMembersInjector;
  private MembersInjector<WelcomeActivity> welcomeActivityMembersInjector;
  private MembersInjector<OutagesFragment> outagesFragmentMembersInjector;
  private MembersInjector<HTTPIssueDetailsActivity> hTTPIssueDetailsActivityMembersInjector;
  private MembersInjector<TmsCheckDetailsActivity> tmsCheckDetailsActivityMembersInjector;
  private MembersInjector<TMSIssueDetailsActivity> tMSIssueDetailsActivityMembersInjector;
  private MembersInjector<PackageUpdaterFromLessThan7> packageUpdaterFromLessThan7MembersInjector;

  /**
   * Only Builder.build() reaches this constructor, and it runs only after checking that an
   * AppModule was supplied, so builder.appModule is non-null here.
   */
  private DaggerAppComponent(Builder builder) {
    // The assert only runs when assertions are enabled; with them off, a null builder would
    // instead fail inside initialize() when builder.appModule is read.
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point for creating the component: callers chain appModule(...) and then build(), since
   * there is no public constructor.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: the client provider is assigned first because every injector created
   * afterwards captures that provider reference, and creating one earlier would capture a field
   * that is still null.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck.provider wraps the module's factory in a thread-safe caching provider, so only
    // the first get() reaches AppModule; for example, injecting LoginActivity and then
    // HomeActivity yields one client, not two.
    this.providesCyleniaClientProvider = DoubleCheck.provider(AppModule_ProvidesCyleniaClientFactory.create(builder.appModule));
    // Each create(...) call receives the same shared provider, so an injector holds no client yet,
    // only the means to fetch the cached one when injectMembers runs.
    this.authControllerMembersInjector = AuthController_MembersInjector.create(providesCyleniaClientProvider);
    this.requestManagerMembersInjector = RequestManager_MembersInjector.create(providesCyleniaClientProvider);
    this.notificationServiceMembersInjector = NotificationService_MembersInjector.create(providesCyleniaClientProvider);
    this.settingsFragmentMembersInjector = SettingsFragment_MembersInjector.create(providesCyleniaClientProvider);
    this.homeActivityMembersInjector = HomeActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.loginActivityMembersInjector = LoginActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.resetPasswordActivityMembersInjector = ResetPasswordActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.signupActivityMembersInjector = SignupActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.checkDetailsActivityMembersInjector = CheckDetailsActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.checkDetailsInfoFragmentMembersInjector = CheckDetailsInfoFragment_MembersInjector.create(providesCyleniaClientProvider);
    this.checksFragmentMembersInjector = ChecksFragment_MembersInjector.create(providesCyleniaClientProvider);
    this.contactsLoaderMembersInjector = ContactsLoader_MembersInjector.create(providesCyleniaClientProvider);
    this.welcomeActivityMembersInjector = WelcomeActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.outagesFragmentMembersInjector = OutagesFragment_MembersInjector.create(providesCyleniaClientProvider);
    this.hTTPIssueDetailsActivityMembersInjector = HTTPIssueDetailsActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.tmsCheckDetailsActivityMembersInjector = TmsCheckDetailsActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.tMSIssueDetailsActivityMembersInjector = TMSIssueDetailsActivity_MembersInjector.create(providesCyleniaClientProvider);
    this.packageUpdaterFromLessThan7MembersInjector = PackageUpdaterFromLessThan7_MembersInjector.create(providesCyleniaClientProvider);
  }

  /**
   * Each inject overload delegates unchanged to the injector for its parameter type; Java chooses
   * the overload from the argument's compile-time type.
   */
  @Override
  public void inject(AuthController authController) {
    authControllerMembersInjector.injectMembers(authController);
  }

  @Override
  public void inject(RequestManager requestManager) {
    requestManagerMembersInjector.injectMembers(requestManager);
  }

  @Override
  public void inject(NotificationService notificationService) {
    notificationServiceMembersInjector.injectMembers(notificationService);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  @Override
  public void inject(HomeActivity homeActivity) {
    homeActivityMembersInjector.injectMembers(homeActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    loginActivityMembersInjector.injectMembers(loginActivity);
  }

  @Override
  public void inject(ResetPasswordActivity resetPasswordActivity) {
    resetPasswordActivityMembersInjector.injectMembers(resetPasswordActivity);
  }

  @Override
  public void inject(SignupActivity signupActivity) {
    signupActivityMembersInjector.injectMembers(signupActivity);
  }

  @Override
  public void inject(CheckDetailsActivity checkDetailsActivity) {
    checkDetailsActivityMembersInjector.injectMembers(checkDetailsActivity);
  }

  @Override
  public void inject(CheckDetailsInfoFragment checkDetailsInfoFragment) {
    checkDetailsInfoFragmentMembersInjector.injectMembers(checkDetailsInfoFragment);
  }

  @Override
  public void inject(ChecksFragment checksFragment) {
    checksFragmentMembersInjector.injectMembers(checksFragment);
  }

  @Override
  public void inject(ContactsLoader contactsLoader) {
    contactsLoaderMembersInjector.injectMembers(contactsLoader);
  }

  @Override
  public void inject(WelcomeActivity welcomeActivity) {
    welcomeActivityMembersInjector.injectMembers(welcomeActivity);
  }

  @Override
  public void inject(OutagesFragment outagesFragment) {
    outagesFragmentMembersInjector.injectMembers(outagesFragment);
  }

  @Override
  public void inject(HTTPIssueDetailsActivity httpIssueDetailsActivity) {
    hTTPIssueDetailsActivityMembersInjector.injectMembers(httpIssueDetailsActivity);
  }

  @Override
  public void inject(TmsCheckDetailsActivity tmsCheckDetailsActivity) {
    tmsCheckDetailsActivityMembersInjector.injectMembers(tmsCheckDetailsActivity);
  }

  @Override
  public void inject(TMSIssueDetailsActivity tmsIssueDetailsActivity) {
    tMSIssueDetailsActivityMembersInjector.injectMembers(tmsIssueDetailsActivity);
  }

  @Override
  public void inject(PackageUpdaterFromLessThan7 packageUpdaterFromLessThan7) {
    packageUpdaterFromLessThan7MembersInjector.injectMembers(packageUpdaterFromLessThan7);
  }

  /**
   * Collects the one module the component needs; its private constructor means instances come only
   * from DaggerAppComponent.builder().
   */
  public static final class Builder {
    /**
     * Stays null until appModule(...) is called, and build() checks it.
     */
    private AppModule appModule;

    private Builder() {
    }

    /**
     * Creates a new component on each call, so calling build() twice yields two components, each
     * with its own cached client provider.
     */
    public AppComponent build() {
      // A missing module fails here with an IllegalStateException naming AppModule's canonical
      // class name, rather than later during injection.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Returns this so calls can be chained, as in builder().appModule(module).build().
     */
    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull rejects null at once with a NullPointerException, so a null
      // module is never stored.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
