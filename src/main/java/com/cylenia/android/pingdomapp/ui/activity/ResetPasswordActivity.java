/*
 * Lets a user ask for a password reset email. The typed address is checked by building a
 * ResetPasswordRequest and sent through the injected CyleniaClient. The outcome comes back to a
 * local broadcast receiver filtered on CyleniaService.ACTION_ResetPassword, which is registered in
 * onResume and removed in onPause. A ProgressIndicator covers the time between sending and the
 * reply. Its visibility and the last submitted address are carried across recreation through the
 * instance-state bundle. Each outcome opens a MessageDialogFragment, and only the success dialog
 * closes the screen when its button is pressed.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.cylenia.ResetPasswordRequest;
import com.cylenia.android.pingdomapp.service.cylenia.ResetPasswordResponse;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.prime.R;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class ResetPasswordActivity extends BaseTrackingActivity implements MessageDialogFragment.MessageDialogFragmentListener
{
    private static final String STATE_EMAIL              = "email";
    private static final String STATE_PROGRESS_VISIBILITY = "progress";

    /**
     * Tag handed to the success dialog so onMessageDialogFragmentButtonClick can tell it apart;
     * the error dialogs are shown through the plain show call without this id.
     */
    private static final int EMAIL_SENT_DIALOG_ID     = 1;

    private EditText          mEmailFormField;

    private ProgressIndicator mProgressIndicator;

    /**
     * Last address submitted, kept for the success dialog and saved across recreation; it starts
     * as the empty string rather than null.
     */
    private String            mEmail                  = "";

    /**
     * Set by the Dagger inject call in onCreate and null before it.
     */
    @Inject
    CyleniaClient cyleniaClient;

    /**
     * Rebuilds a typed response from each broadcast through CyleniaResponseFactory; the action
     * check guards the cast to ResetPasswordResponse.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            CyleniaResponse response = CyleniaResponseFactory.createResponse( intent );

            if ( CyleniaService.ACTION_ResetPassword.equals( response.getAction() ) )
                onResetPasswordFinished( (ResetPasswordResponse) response );
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Injection runs before the views are wired, so cyleniaClient is set before any path can
        // send a request.
        CyleniaApplication.getDaggerComponent().inject(this);
        setContentView( R.layout.activity_reset_password );
        
        setupActionBar();

        findAllViewsById();

        mEmailFormField.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
            {
                // Both Next and Done on the keyboard submit, so the single field can be sent
                // without the button; returning false keeps the IME's default handling of the
                // action.
                if ( actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE )
                    sendResetPasswordRequest();
                return false;
            }
        } );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's home arrow finishes this screen directly instead of navigating to a
            // declared parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupActionBar()
    {
        // Set custom view as action bar
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Reset Password");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void findAllViewsById()
    {
        mEmailFormField = (EditText) findViewById( R.id.email_form_field );
        mProgressIndicator = (ProgressIndicator) findViewById( R.id.progress_indicator );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        saveProgressIndicatorState( outState );
        saveEmailState( outState );
    }

    private void saveProgressIndicatorState( Bundle outState )
    {
        // isShown is true only when the indicator and all its ancestors are visible, so this
        // records whether a request was still in flight.
        outState.putBoolean( STATE_PROGRESS_VISIBILITY, mProgressIndicator.isShown() );
    }

    private void saveEmailState( Bundle outState )
    {
        outState.putString( STATE_EMAIL, mEmail );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );

        restoreProgressIndicatorState( savedInstanceState );
        restoreEmailState( savedInstanceState );
    }

    private void restoreProgressIndicatorState( Bundle savedInstanceState )
    {
        // A missing key reads as false, so a bundle without it leaves the indicator hidden.
        if ( savedInstanceState.getBoolean( STATE_PROGRESS_VISIBILITY, false ) )
            mProgressIndicator.show();
        else
            mProgressIndicator.hide();
    }

    private void restoreEmailState( Bundle savedInstanceState )
    {
        // defaultString turns a missing key (null) into the empty string, so mEmail is never null
        // after restore.
        mEmail = StringUtils.defaultString( savedInstanceState.getString( STATE_EMAIL ), "" );
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Paired with onPause, so the receiver gets broadcasts only between resume and pause.
        registerLocalReceiver();

        TrackingClient.setPage( "reset-password" );
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        unregisterLocalReceiver();
    }

    private void registerLocalReceiver()
    {
        IntentFilter filter = new IntentFilter( CyleniaService.ACTION_ResetPassword );
        LocalBroadcastManager.getInstance( this ).registerReceiver( mBroadcastReceiver, filter );
    }

    private void unregisterLocalReceiver()
    {
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( mBroadcastReceiver );
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; it
     * takes the same path as the keyboard action.
     */
    public void onResetPasswordButton( View v )
    {
        sendResetPasswordRequest();
    }

    private void sendResetPasswordRequest()
    {
        // The attempt is tracked before validation, so rejected addresses are counted too.
        sendEvent( "account", "reset-password" );

        // The field text becomes the stored address even if it later fails validation.
        mEmail = StringUtils.defaultString( mEmailFormField.getText().toString(), "" );
        sendResetPasswordRequest( mEmail );
    }

    private void sendResetPasswordRequest( String email )
    {
        try
        {
            // The constructor throws InvalidEmailException for a bad address, and the indicator is
            // shown only after it returns, so a rejected address never leaves the progress
            // indicator up.
            ResetPasswordRequest req = new ResetPasswordRequest( email );
            mProgressIndicator.show();
            cyleniaClient.send( this, req );
        }
        catch ( ResetPasswordRequest.InvalidEmailException e )
        {
            showInvalidEmailDialog();
        }
    }

    private void onResetPasswordFinished( ResetPasswordResponse response )
    {
        mProgressIndicator.hide();

        // The status is checked first, and only a non-OK reply is split by HTTP code. A failed
        // reply with code 400 is reported as an unknown address, while any other failing code,
        // such as 500, falls through to the network-error dialog.
        if ( CyleniaResponse.CyleniaResponseStatus.OK == response.getStatus() )
        {
            sendEvent( "account", "reset-password-success" );
            showEmailSentDialog( mEmail );
        }
        else if ( 400 == response.getStatusCode() )
        {
            TrackingClient.sendEvent( "account", "reset-password-failed", "NO SUCH EMAIL" );
            showNoSuchEmailDialog();
        }
        else
        {
            TrackingClient.sendEvent( "account", "reset-password-failed", "NETWORK ERROR" );
            showNetworkErrorDialog();
        }
    }

    private void showEmailSentDialog( String email )
    {
        Resources res = getResources();
        MessageDialogFragment.showWithOnButtonListener( getSupportFragmentManager(), res.getString( R.string.message_reset_password_success_title ),
                res.getString( R.string.message_reset_password_success_description ), EMAIL_SENT_DIALOG_ID, this );
    }

    private void showNoSuchEmailDialog()
    {
        Resources res = getResources();
        MessageDialogFragment.show( getSupportFragmentManager(), res.getString( R.string.message_reset_password_email_error_title ),
                res.getString( R.string.message_reset_password_email_error_description ) );
    }

    private void showNetworkErrorDialog()
    {
        Resources res = getResources();
        MessageDialogFragment.show( getSupportFragmentManager(), res.getString( R.string.message_network_error_title ),
                res.getString( R.string.message_network_error_description ) );
    }

    private void showInvalidEmailDialog()
    {
        Resources res = getResources();
        MessageDialogFragment.show( getSupportFragmentManager(), res.getString( R.string.message_error_title ), res
                .getString( R.string.message_create_account_invalid_email_error_description ) );
    }

    @Override
    public void onMessageDialogFragmentButtonClick( MessageDialogFragment dialog )
    {
        // Only the success dialog ends the activity; the error dialogs carry no listener, so the
        // user stays on the screen to retry.
        if ( EMAIL_SENT_DIALOG_ID == dialog.getDialogId() )
            finish();
    }

    /**
     * Routes through onBackPressed so the on-screen button and the system back key share one path.
     */
    public void onBackToLoginButton( View view )
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
