package com.cylenia.android.pingdomapp.di;

import com.cylenia.android.pingdomapp.account.AuthController;
import com.cylenia.android.pingdomapp.http.RequestManager;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.ui.activity.LoginActivity;
import com.cylenia.android.pingdomapp.ui.activity.ResetPasswordActivity;
import com.cylenia.android.pingdomapp.ui.activity.SignupActivity;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsActivity;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsInfoFragment;
import com.cylenia.android.pingdomapp.ui.checklist.ChecksFragment;
import com.cylenia.android.pingdomapp.ui.contactsettings.ContactsLoader;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragment;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.ui.onboarding.WelcomeActivity;
import com.cylenia.android.pingdomapp.ui.outagelist.OutagesFragment;
import com.cylenia.android.pingdomapp.ui.outagetimeline.HTTPIssueDetailsActivity;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsCheckDetailsActivity;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.update.PackageUpdaterFromLessThan7;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    /**
     * Injection mechanism for {@link AuthController}
     */
    void inject(AuthController authController);

    /**
     * Injection mechanism for {@link RequestManager}
     */
    void inject(RequestManager requestManager);

    /**
     * Injection mechanism for {@link NotificationService}
     */
    void inject(NotificationService notificationService);

    /**
     * Injection mechanism for {@link LoginActivity}
     */
    void inject(LoginActivity loginActivity);

    /**
     * Injection mechanism for {@link ResetPasswordActivity}
     */
    void inject(ResetPasswordActivity resetPasswordActivity);

    /**
     * Injection mechanism for {@link SignupActivity}
     */
    void inject(SignupActivity signupActivity);

    void inject(CheckDetailsActivity checkDetailsActivity);

    void inject(CheckDetailsInfoFragment checkDetailsInfoFragment);

    /**
     * Injection mechanism for {@link ChecksFragment}
     */
    void inject(ChecksFragment checksFragment);

    /**
     * Injection mechanism for {@link ContactsLoader}
     */
    void inject(ContactsLoader contactsLoader);

    /**
     * Injection mechanism for {@link SettingsFragment}
     */
    void inject(SettingsFragment settingsFragment);

    /**
     * Injection mechanism for {@link HomeActivity}
     */
    void inject(HomeActivity homeActivity);

    /**
     * Injection mechanism for {@link WelcomeActivity}
     */
    void inject(WelcomeActivity welcomeActivity);

    /**
     * Injection mechanism for {@link OutagesFragment}
     */
    void inject(OutagesFragment outagesFragment);

    /**
     * Injection mechanism for {@link HTTPIssueDetailsActivity}
     */
    void inject(HTTPIssueDetailsActivity httpIssueDetailsActivity);

    /**
     * Injection mechanism for {@link TmsCheckDetailsActivity}
     */
    void inject(TmsCheckDetailsActivity tmsCheckDetailsActivity);

    /**
     * Injection mechanism for {@link TMSIssueDetailsActivity}
     */
    void inject(TMSIssueDetailsActivity tmsIssueDetailsActivity);

    /**
     * Injection mechanism for {@link PackageUpdaterFromLessThan7}
     */
    void inject(PackageUpdaterFromLessThan7 packageUpdaterFromLessThan7);

}
