/*
 * Covers the signup and password reset screens reached from the login screen, against a server
 * whose DATA knows one user owning account 8. signUp opens the logged-out landing screen, clicks
 * the "Sign up" text, fills in email, password and site, and returns the activity the host settles
 * on. resetPassword fills in an email and clicks "Reset password" on an open reset screen. Tests
 * check the screen reached, the text of the message dialog, and the requests and data the server
 * holds.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClientImpl;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Ui;
import com.cylenia.android.pingdomapp.ui.onboarding.WelcomeActivity;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignupResetPasswordTest {

    private static final String DATA = "{\"users\": [{\"email\": \"ann@example.com\", \"password\": \"secret\", \"accounts\": {\"8\": \"owner\"}}],"
            + " \"accounts\": [{\"account_id\": 8, \"account_name\": \"Labs\"}]}";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signsUpANewUserToHomeAndTheWelcomeScreen() throws Exception {
        api.start(DATA);

        assertTrue(signUp("bob@example.com", "hunter22", "www.example.org") instanceof WelcomeActivity);
        // The account is looked up by the new client's primary account id. Its email and the new
        // user's role for it ("owner") show that signup created the user and the account together.
        JsonObject account = api.server().account(new CyleniaClientImpl(context).getPrimaryAccount().getId());
        assertEquals("bob@example.com owner", account.get("account_email").getAsString() + " "
                + api.server().userByEmail("bob@example.com").getAsJsonObject("accounts").get(account.get("account_id").getAsString()).getAsString());
        // The typed site becomes the hostname of the account's first check.
        assertEquals("www.example.org", account.getAsJsonArray("checks").get(0).getAsJsonObject().get("hostname").getAsString());
    }

    @Test
    public void aSignUpInProgressKeepsItsButtonHiddenOverARotationAndGoesOnAfterAStop() throws Exception {
        api.start(DATA);
        Activity login = host.start(new Intent(context, LandingActivity.class));
        Ui.click(login, "Sign up");
        Activity signup = host.settle();
        Ui.type(signup, R.id.email_form_field, "bob@example.com");
        Ui.type(signup, R.id.password_form_field, "hunter22");
        Ui.type(signup, R.id.check_form_field, "www.example.org");
        Ui.click(signup, R.id.signup_button);

        // Recreating mid-request, as a rotation does, must keep the signup button hidden.
        // leaveAndReturn then stops and resumes the screen, and the pending signup still reaches
        // WelcomeActivity.
        signup = host.controller().recreate().get();
        assertEquals(View.GONE, signup.findViewById(R.id.signup_button).getVisibility());
        assertTrue(host.leaveAndReturn() instanceof WelcomeActivity);
    }

    @Test
    public void refusesAUsedEmailWithTheServersMessage() throws Exception {
        api.start(DATA);

        Activity signup = signUp("ann@example.com", "hunter22", "www.example.org");

        assertTrue(signup instanceof SignupActivity);
        assertEquals(Ui.message(signup, R.string.message_error_title_account_creation, R.string.message_create_account_already_in_use),
                Ui.message(signup));
        // The refused signup adds no user: the server still holds only the user from DATA.
        assertEquals(1, api.server().data().getAsJsonArray("users").size());
    }

    @Test
    public void catchesBadFieldsBeforeAnyRequest() throws Exception {
        api.start(DATA);

        // Three faults at once: an email without a domain, the password "abc", and a site with an
        // ftp scheme. All three descriptions appear in one dialog under the general error title,
        // joined by newlines, and no request is sent.
        Activity signup = signUp("bob@", "abc", "ftp://www.example.org");

        assertEquals(signup.getString(R.string.message_error_title) + ": "
                + signup.getString(R.string.message_create_account_invalid_email_error_description) + "\n"
                + signup.getString(R.string.message_create_account_password_too_short_error_description) + "\n"
                + signup.getString(R.string.message_create_account_invalid_scheme_error_description), Ui.message(signup));
        assertEquals(0, api.server().requests().size());
    }

    @Test
    public void resetsThePasswordOfAKnownEmailOnly() throws Exception {
        api.start(DATA);
        Activity login = host.start(new Intent(context, LandingActivity.class));
        Ui.click(login, R.id.forgot_password_link2);
        Activity reset = host.settle();

        // An email unknown to the server gets the reset error. The known email then gets the
        // success message, and the last recorded request is the POST to mailpasswd carrying that
        // email.
        resetPassword(reset, "nobody@example.com");
        assertEquals(Ui.message(reset, R.string.message_reset_password_email_error_title, R.string.message_reset_password_email_error_description),
                Ui.message(reset));

        resetPassword(reset, "ann@example.com");
        assertEquals(Ui.message(reset, R.string.message_reset_password_success_title, R.string.message_reset_password_success_description),
                Ui.message(reset));
        List<CyleniaApiServer.Call> calls = api.server().requests();
        CyleniaApiServer.Call last = calls.get(calls.size() - 1);
        assertEquals("POST /api/2.0/mailpasswd ann@example.com", last.method + " " + last.path + " " + last.param("email"));
        // the dialog made again with the screen (a rotation) still tells the screen of the click
        reset = host.controller().recreate().get();
        // Clicking the recreated dialog's button must finish the reset screen.
        Ui.dialog(reset, "message_dialog").findViewById(R.id.error_dialog_button).performClick();
        assertTrue(reset.isFinishing());
    }

    /**
     * Each call starts a new LandingActivity. With no login stored, it shows the login screen,
     * where the "Sign up" link sits.
     */
    private Activity signUp(String email, String password, String site) {
        Activity login = host.start(new Intent(context, LandingActivity.class));
        Ui.click(login, "Sign up");
        Activity signup = host.settle();
        Ui.type(signup, R.id.email_form_field, email);
        Ui.type(signup, R.id.password_form_field, password);
        Ui.type(signup, R.id.check_form_field, site);
        Ui.click(signup, R.id.signup_button);
        return host.settle();
    }

    /**
     * Nothing is returned, because the reset screen stays open and the outcome is read from its
     * message dialog.
     */
    private void resetPassword(Activity reset, String email) {
        Ui.type(reset, R.id.email_form_field, email);
        Ui.click(reset, "Reset password");
        host.settle();
    }
}
