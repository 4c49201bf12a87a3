/*
 * Creates a free account and then logs the user straight in. CreateAccountRequest.create validates
 * the fields, and the user confirms first if the check address was altered. The injected
 * CyleniaClient then sends the request. A successful create is followed by a GetAccountsRequest
 * with the new credentials; a successful fetch stores the accounts and opens HomeActivity. Replies
 * for both actions reach one local broadcast receiver, registered from onCreate to onDestroy.
 * Results that arrive after the state is saved are held and replayed in onResume. The signup
 * button is hidden while a request runs, and that flag and the pending request are kept across
 * recreation.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.service.cylenia.CreateAccountRequest;
import com.cylenia.android.pingdomapp.service.cylenia.CreateAccountResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetAccountsRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetAccountsResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.service.tracking.kissmetrics.UserProperties;
import com.cylenia.android.pingdomapp.ui.ConfirmationDialogFragment;
import com.cylenia.android.pingdomapp.ui.FixedFocusScrollView;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaFormButton;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.R;

import javax.inject.Inject;

public class SignupActivity extends BaseTrackingActivity implements ConfirmationDialogFragment.OnConfirmationButtonClickListener, MessageDialogFragment.MessageDialogFragmentListener
{
    private static final String TAG                                       = SignupActivity.class.getSimpleName();

    private static final String STATE_PROGRESS_VISIBILITY                 = "progress";
    private static final String STATE_CREATE_ACCOUNT_REQUEST              = "createAccountRequest";

    private EditText            mEmailFormField;
    private EditText            mPasswordFormField;
    private EditText            mCheckHostnameFormField;
    private CyleniaFormButton   mSignupButton;

    /**
     * Request between validation and its reply. Its email and password are read for the login step
     * when creation succeeds. It is cleared after each create reply or when the confirmation is
     * declined.
     */
    private CreateAccountRequest mPendingCreateAccountRequest;
    /**
     * Holds at most one broadcast; a second one arriving while the state is saved replaces the
     * first.
     */
    private Intent               mPendingResult;

    @Inject CyleniaClient cyleniaClient;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // A result that comes while the state is saved (no dialog can be shown then) is handled on resume.
            if ( getSupportFragmentManager().isStateSaved() )
            {
                mPendingResult = intent;
                return;
            }
            // The factory rebuilds the typed response from the intent, and each action check
            // guards its cast.
            CyleniaResponse response = CyleniaResponseFactory.createResponse( intent );
            if ( CyleniaService.ACTION_CreateAccount.equals( response.getAction() ) )
                onCreateAccountFinished( (CreateAccountResponse) response );
            else if ( CyleniaService.ACTION_GetAccounts.equals( response.getAction() ) )
                onGetAccountsFinished( (GetAccountsResponse) response );
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        CyleniaApplication.getDaggerComponent().inject(this);
        setContentView( R.layout.activity_signup );

        // Scroll to the top when the soft keyboard is shown.
        final FixedFocusScrollView activityRootView = (FixedFocusScrollView) findViewById( R.id.signup_root );
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Difference between the window's root view and this scroll view in pixels. For
                // example, if dpToPx gives 400 for 200 dp, a root of 1920 and a scroll view of
                // 1100 differ by 820, which exceeds 400 and triggers the scroll.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if ( heightDiff > ViewUtil.dpToPx( getApplicationContext(), 200.0F ) )  // if more than 200 dp, it's a keyboard
                    activityRootView.scrollTo( 0, activityRootView.getTop() );
            }
        });
        findAllViewsById();
        formatTextFields();
        // Registered here rather than in onResume, so replies that arrive while the activity is
        // paused still reach the receiver and are queued by its isStateSaved check.
        registerLocalReceiver();

        // Next or Done on the last field, the check host, starts account creation; returning false
        // keeps the IME's default handling.
        mCheckHostnameFormField.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                if ( actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE )
                    tryToCreateAccount();
                return false;
            }
        } );
    }

    private void formatTextFields()
    {
        CyleniaTypeface typeface = CyleniaTypeface.getInstance(this);

        mCheckHostnameFormField.setTypeface( typeface.roman() );
        mEmailFormField.setTypeface( typeface.roman() );
        mPasswordFormField.setTypeface( typeface.roman() );
    }

    private void findAllViewsById()
    {
        mEmailFormField = (EditText) findViewById( R.id.email_form_field );
        mPasswordFormField = (EditText) findViewById( R.id.password_form_field );
        mCheckHostnameFormField = (EditText) findViewById( R.id.check_form_field );

        mSignupButton = (CyleniaFormButton) findViewById( R.id.signup_button );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // A GONE signup button is the only marker of a request in flight, so its visibility is
        // saved as the progress flag.
        outState.putBoolean( STATE_PROGRESS_VISIBILITY, mSignupButton.getVisibility() == View.GONE );
        savePendingCreateAccountRequestState( outState );
    }

    private void savePendingCreateAccountRequestState( Bundle outState )
    {
        // Serialized to a JSON string with Gson so it fits in the bundle; with no pending request
        // nothing is written, and restore then leaves the field untouched.
        if ( mPendingCreateAccountRequest != null )
            outState.putString( STATE_CREATE_ACCOUNT_REQUEST, new Gson().toJson( mPendingCreateAccountRequest ) );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );

        restoreProgressIndicatorState( savedInstanceState );
        restorePendingCreateAccountRequestState( savedInstanceState );
    }

    private void restoreProgressIndicatorState( Bundle savedInstanceState )
    {
        // A missing key reads as false, which shows the button again.
        if ( savedInstanceState.getBoolean( STATE_PROGRESS_VISIBILITY, false ) )
            mSignupButton.setVisibility( View.GONE );
        else
            mSignupButton.setVisibility( View.VISIBLE );
    }

    private void restorePendingCreateAccountRequestState( Bundle savedInstanceState )
    {
        String createAccountJson = savedInstanceState.getString( STATE_CREATE_ACCOUNT_REQUEST );
        if ( createAccountJson != null )
        {
            try
            {
                mPendingCreateAccountRequest = new Gson().fromJson( createAccountJson, CreateAccountRequest.class );
            }
            catch ( JsonSyntaxException e )
            {
                // In case the JSON is not deserializable for some reason.
                mPendingCreateAccountRequest = null;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Replays a broadcast held while the state was saved, now that dialogs can be shown. The
        // field is cleared before the call, so a result the call stores again is not wiped.
        if ( mPendingResult != null )
        {
            Intent result = mPendingResult;
            mPendingResult = null;
            mBroadcastReceiver.onReceive( this, result );
        }

        TrackingClient.setPage("sign-up");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unregistering here matches the registration in onCreate.
        unregisterLocalReceiver();
    }

    private void registerLocalReceiver()
    {
        // Two filters on the same receiver; the single unregisterReceiver call removes both.
        IntentFilter createAccountFilter = new IntentFilter( CyleniaService.ACTION_CreateAccount );
        LocalBroadcastManager.getInstance( this ).registerReceiver( mBroadcastReceiver, createAccountFilter );

        IntentFilter getAccountsFilter = new IntentFilter( CyleniaService.ACTION_GetAccounts );
        LocalBroadcastManager.getInstance( this ).registerReceiver( mBroadcastReceiver, getAccountsFilter );
    }

    private void unregisterLocalReceiver()
    {
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( mBroadcastReceiver );
    }

    public void onCreateAccountButton( View v )
    {
        tryToCreateAccount();
    }

    private void tryToCreateAccount()
    {
        try
        {
            // Tracked before validation, so rejected input is counted as an attempt too.
            sendEvent( "account", "create-free-account" );

            // create throws CreateAccountRequestException when the fields fail validation. On
            // success the request is stored before branching, so the confirmation dialog's
            // positive button can send it later.
            mPendingCreateAccountRequest = CreateAccountRequest.create( mEmailFormField.getText().toString(), mPasswordFormField.getText().toString(),
                    mCheckHostnameFormField.getText().toString() );
            // When the check address was modified, sending waits for the user:
            // onPositiveButtonClick sends it and onNegativeButtonClick drops it.
            if ( mPendingCreateAccountRequest.isCheckUriModified() )
                showCheckModifiedConfirmationDialog( mPendingCreateAccountRequest.getCheckUri() );
            else
            {
                mSignupButton.setVisibility( View.GONE );
                cyleniaClient.send( this, mPendingCreateAccountRequest );
            }
        }
        catch ( CreateAccountRequest.CreateAccountRequestException e )
        {
            showCreateAccountErrorDialog( e );
        }
    }

    private void onCreateAccountFinished( CreateAccountResponse response )
    {
        // A null pending request, for example after its JSON failed to restore, counts as failure
        // even on an OK reply, since the credentials for the login step are gone.
        if ( mPendingCreateAccountRequest != null && CyleniaResponse.CyleniaResponseStatus.OK == response.getStatus() )
        {
            TrackingClient.sendEvent( "account", "signup-success","" );
            // The email and password are read here, before the field is cleared below.
            tryToLogin( mPendingCreateAccountRequest.getEmail(), mPendingCreateAccountRequest.getPassword() );
        }
        else
        {
            TrackingClient.sendEvent( "account", "signup-failed","" );
            mSignupButton.setVisibility( View.VISIBLE );
            showResponseErrorDialog( response.getErrorMessage() );
        }

        // Cleared in both branches, so a later reply without a new request takes the failure path.
        mPendingCreateAccountRequest = null;
    }

    private void tryToLogin( String email, String password )
    {
        // The old session and credentials are cleared before the new ones are set, so only the new
        // account's credentials are stored when the GetAccountsRequest is sent.
        resetAccounts();
        cyleniaClient.removeCredentials( this );
        cyleniaClient.setCredentials( this, email, password );
        GetAccountsRequest request = new GetAccountsRequest();
        cyleniaClient.send( this, request );
    }

    private void onGetAccountsFinished( GetAccountsResponse response )
    {
        // Only these three statuses are handled; with any other status the signup button stays
        // hidden and no dialog appears.
        if ( CyleniaResponse.CyleniaResponseStatus.OK == response.getStatus() )
        {
            onGetAccountsSucceeded( response );
        }
        else if ( CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR == response.getStatus() )
        {
            mSignupButton.setVisibility( View.VISIBLE );
            onGetAccountsAuthorizationError();
        }
        else if ( CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR == response.getStatus() )
        {
            mSignupButton.setVisibility( View.VISIBLE );
            onGetAccountsNetworkError();
        }
    }

    private void onGetAccountsSucceeded( GetAccountsResponse response )
    {
        TrackingClient.getInstance(this).record(this, "Log In", UserProperties.defaultProperties(this).toString());

        setupAccountsStoreFromGetAccountsResponse(response);
        cyleniaClient.setCurrentAccount(response.getCurrentAccount());
        // HomeActivity starts with isLaunchWelcomeActivity set to true, and this screen finishes
        // so back does not return to signup.
        startMainAppActivity();
        finish();
    }

    private void setupAccountsStoreFromGetAccountsResponse( GetAccountsResponse response )
    {
        cyleniaClient.setAccounts(response.getAccounts());
        cyleniaClient.setCurrentAccount(response.getCurrentAccount());
    }

    private void startMainAppActivity()
    {
        Intent intent = new Intent( this, HomeActivity.class );
        intent.putExtra( "isLaunchWelcomeActivity", true );
        startActivity( intent );
    }

    private void onGetAccountsAuthorizationError()
    {
        // After a failed fetch the session and stored credentials are dropped, so a retry starts
        // logged out.
        showWrongCredentialsErrorDialog();
        resetAccounts();
        cyleniaClient.removeCredentials( this );
    }

    private void onGetAccountsNetworkError()
    {
        showNetworkErrorDialog();
        resetAccounts();
        cyleniaClient.removeCredentials( this );
    }

    private void resetAccounts()
    {
        cyleniaClient.clearSession( this );
    }

    private void showNetworkErrorDialog()
    {
        Resources res = getResources();
        // This file labels its dialogs with ids 1 to 5, but onMessageDialogFragmentButtonClick
        // here ignores all of them.
        MessageDialogFragment.showWithOnButtonListener( getSupportFragmentManager(), res.getString( R.string.message_network_error_title ),
                res.getString( R.string.message_network_error_description ), 1, this );
    }

    private void showWrongCredentialsErrorDialog()
    {
        Resources res = getResources();
        MessageDialogFragment.showWithOnButtonListener( getSupportFragmentManager(), res.getString( R.string.message_login_wrong_credentials_error_title ),
                res.getString( R.string.message_login_wrong_credentials_error_description ), 2, this );
    }

    /**
     * Builds one message from the exception's flags. Empty fields replace all other text;
     * otherwise each failed rule adds its own line. An invalid email plus an invalid host gives
     * the email text, a newline and the short host text under the generic title. An invalid host
     * alone switches to the host-specific title and long description.
     */
    private void showCreateAccountErrorDialog( CreateAccountRequest.CreateAccountRequestException e )
    {
        Resources r = getResources();

        String title = r.getString( R.string.message_error_title );
        String message = "";
        if ( e.isAnyParameterEmpty() )
        {
            message += r.getString( R.string.message_create_account_empty_fields_error_description );
        }
        else
        {
            if ( e.isInvalidEmail() )
            {
                message += r.getString( R.string.message_create_account_invalid_email_error_description );
            }
            if ( e.isPasswordTooShort() )
            {
                message = addNewLineToDialogMessageIfNeeded( message );
                message += r.getString( R.string.message_create_account_password_too_short_error_description );
            }
            if ( e.isInvalidScheme() )
            {
                message = addNewLineToDialogMessageIfNeeded( message );
                message += r.getString( R.string.message_create_account_invalid_scheme_error_description );
            }
            if ( e.isInvalidHost() )
            {
                message = addNewLineToDialogMessageIfNeeded( message );
                // addNewLineToDialogMessageIfNeeded adds text only when some already exists, so a
                // non-zero length here means another error came first.
                if ( message.length() > 0 )
                    message += r.getString( R.string.message_create_account_invalid_check_error_description_2 );
                else
                {
                    title = r.getString( R.string.message_create_account_invalid_check_error_title );
                    message += r.getString( R.string.message_create_account_invalid_check_error_description );
                }
            }
        }

        MessageDialogFragment.showWithOnButtonListener( getSupportFragmentManager(), title, message, 3, this );
    }

    private String addNewLineToDialogMessageIfNeeded( String message )
    {
        // An empty message is returned unchanged; any other gets one trailing newline.
        return message.length() > 0 ? message + "\n" : message;
    }

    private void showResponseErrorDialog( String message )
    {
        Resources res = getResources();
        // An empty server message falls back to the generic title with the network-error text.
        if ( message.length() > 0 )
        {
            String s = modifyErrorMessageIfNeeded( message, res );
            MessageDialogFragment.showWithOnButtonListener( getSupportFragmentManager(), res.getString( R.string.message_error_title_account_creation ), s,
                    4, this );
        }
        else
        {
            MessageDialogFragment.showWithOnButtonListener( getSupportFragmentManager(), res.getString( R.string.message_error_title ),
                    res.getString( R.string.message_network_error_description ), 5, this );
        }
    }

    private String modifyErrorMessageIfNeeded( String message, Resources res )
    {
        // Only this exact server text, ignoring case, is replaced by a localized already-in-use
        // message; any other message is shown as received.
        if ( message.equalsIgnoreCase( "Invalid parameter: email: Already in use." ) )
            return res.getString( R.string.message_create_account_already_in_use );

        return message;
    }

    private void showCheckModifiedConfirmationDialog( String checkHost )
    {
        Resources res = getResources();
        // The altered check host is formatted into the notice so the user sees what will be
        // monitored.
        ConfirmationDialogFragment.show( getSupportFragmentManager(), res.getString( R.string.message_create_account_notice_title ),
                res.getString( R.string.message_create_account_confirmation_notice_description, checkHost ) );
    }

    @Override
    public void onPositiveButtonClick()
    {
        // Sends the request stored by tryToCreateAccount, which after recreation may come from the
        // restored JSON.
        mSignupButton.setVisibility( View.GONE );
        cyleniaClient.send( this, mPendingCreateAccountRequest );
    }

    @Override
    public void onNegativeButtonClick()
    {
        // Dropping the request leaves the button visible, so the user can edit the fields and
        // submit again.
        mPendingCreateAccountRequest = null;
    }

    @Override
    public void onMessageDialogFragmentButtonClick( MessageDialogFragment dialog )
    {
    }

    public void onTosClick( View v )
    {
        // The terms URL comes from a string resource. If no app can open it,
        // ActivityNotFoundException is caught and a toast appears instead.
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( getResources().getString( R.string.url_tos ) ) );
        TrackingClient.sendEvent( "settings", "tos-url", "" );
        tryToStartActivityAndShowToastOnException( intent, R.string.toast_web_browser_not_found );
    }

    private void tryToStartActivityAndShowToastOnException( Intent intent, int errorStringResourceId )
    {
        try
        {
            startActivity( intent );
        }
        catch ( ActivityNotFoundException e )
        {
            Toast.makeText( this, getResources().getString( errorStringResourceId ), Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * Routes through onBackPressed so the on-screen button and the system back key behave the
     * same.
     */
    public void onBackToLoginButton( View view )
    {
        onBackPressed();
    }
}
