/*
 * Runs the login screen. A login goes to AuthService, and its result comes back as a local
 * broadcast. A successful login then asks the server for the account's alerting engine. Only after
 * that reply does the activity move on to HomeActivity, first registering the device for push in
 * the background when the engine is NEW_ALERTING_ENGINE. mIsLoginInProgress gates the whole flow:
 * it hides the login button, survives recreation through the saved state, and makes
 * onRequestFinished drop broadcasts while it is false. A result that arrives after the fragment
 * state is saved is parked in mPendingResult and replayed in onResume.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.com.GcmIdCreator;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.service.AuthService;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.service.cylenia.GetAlertingEngineRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetAlertingEngineResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.service.tracking.kissmetrics.UserProperties;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.ui.FixedFocusScrollView;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaFormButton;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.pingdomapp.utility.ViewUtil;
import com.cylenia.android.prime.BuildConfig;
import com.cylenia.android.prime.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

public class LoginActivity extends BaseTrackingActivity implements MessageDialogFragment.MessageDialogFragmentListener,  View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Alerting engine value for which the device is registered for push during login; any other
     * value goes straight to the home screen.
     */
    private static final int NEW_ALERTING_ENGINE = 2;

    private static final String STATE_IS_LOGIN_IN_PROGRESS = "isLoginInProgress";

    /**
     * Built once when the class loads; it is empty unless the build config supplies debug
     * credentials, in which case the email field offers them as suggestions.
     */
    private static final Map<String, String> DEBUG_CREDENTIALS_MAP = createDebugCredentialsMap();

    private AutoCompleteTextView mEmailFormField;
    private EditText mPasswordFormField;
    private CyleniaFormButton mLoginButton;
    /**
     * Set once a login is sent, cleared on any failure; while true the login button stays hidden
     * and broadcast results are accepted.
     */
    private boolean mIsLoginInProgress;
    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver alertingEngineReceiver;
    /**
     * A broadcast result that arrived while fragment state was saved, so no dialog could be shown;
     * it is consumed once in onResume.
     */
    private Intent mPendingResult;

    @Inject CyleniaClient cyleniaClient;

    /**
     * Reads DEBUG_CREDENTIALS as flat pairs, email at each even index and its password at the
     * next, so the array needs even length. For example {"a", "x", "b", ""} yields only a -> x
     * because pairs with an empty part are skipped. TreeMap keeps the emails sorted for the
     * suggestion list.
     */
    private static Map<String, String> createDebugCredentialsMap() {
        Map<String, String> result = new TreeMap<>();
        if (BuildConfig.DEBUG_CREDENTIALS != null) {
            for (int i = 0, size = BuildConfig.DEBUG_CREDENTIALS.length; i < size; i += 2) {
                String email = BuildConfig.DEBUG_CREDENTIALS[i];
                String password = BuildConfig.DEBUG_CREDENTIALS[i + 1];
                if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
                    result.put(email, password);
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before any use of cyleniaClient, which the alerting-engine request
        // and the push registration rely on.
        CyleniaApplication.getDaggerComponent().inject(this);

        setContentView(R.layout.activity_login);

        mIsLoginInProgress = false;

        // Restoring the flag keeps the button hidden after recreation and lets the pending login's
        // broadcast still be handled.
        if (savedInstanceState != null) {
            mIsLoginInProgress = savedInstanceState.getBoolean(STATE_IS_LOGIN_IN_PROGRESS);
        }

        // Must run first because it assigns the field references used by the calls and the
        // listener below.
        formatTextViews();

        setupKeyboardHandler();
        setLoginButtonVisibility();
        hideKeyboard();
        fadeInLayout();
        registerLocalReceivers();

        // Next or Done on the password keyboard acts like the login button; returning false lets
        // the default editor action run as well.
        mPasswordFormField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                tryToLoginOnCyleniaService();
            }
            return false;
        });
    }

    /**
     * Treats the root being more than 200dp shorter than the window's root view as an open soft
     * keyboard, and scrolls to the bottom. For example, a 1920px root with a 1100px scroll view
     * gives 820px, which exceeds 200dp at density 3 (600px), so it scrolls.
     */
    private void setupKeyboardHandler() {
        final FixedFocusScrollView activityRootView = (FixedFocusScrollView) findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > ViewUtil.dpToPx(getApplicationContext(), 200)) {
                        activityRootView.scrollTo(0, activityRootView.getBottom());
                    }
                });
    }

    public void formatTextViews() {
        mEmailFormField = (AutoCompleteTextView) findViewById(R.id.email_form_field);
        mPasswordFormField = (EditText) findViewById(R.id.password_form_field);
        mLoginButton = (CyleniaFormButton) findViewById(R.id.login_button);

        mEmailFormField.setOnTouchListener(this);
        mPasswordFormField.setOnTouchListener(this);

        CyleniaTextView textView = (CyleniaTextView) findViewById(R.id.forgot_password_link2);
        CyleniaTypeface typeface = CyleniaTypeface.getInstance(this);
        textView.setTypeface(typeface.bold());
        mEmailFormField.setTypeface(typeface.roman());
        mPasswordFormField.setTypeface(typeface.roman());

        // Only with debug credentials: picking a suggested email fills in both fields.
        if (DEBUG_CREDENTIALS_MAP.size() != 0) {
            List<String> adapterEntries = new ArrayList<>(DEBUG_CREDENTIALS_MAP.keySet());
            ArrayAdapter<String> credentialAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, adapterEntries);
            mEmailFormField.setAdapter(credentialAdapter);
            mEmailFormField.setOnItemClickListener((parent, view, position, id) ->
                    onDebugCredentialsClicked(credentialAdapter.getItem(position)));
        }
    }

    private void onDebugCredentialsClicked(String email) {
        // The email always comes from the map's own keys, so the lookup finds its password.
        String password = DEBUG_CREDENTIALS_MAP.get(email);
        mEmailFormField.setText(email);
        mPasswordFormField.setText(password);
    }

    public void onForgotPasswordText(View v) {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_IS_LOGIN_IN_PROGRESS, mIsLoginInProgress);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the form does not shift while a
     * login runs.
     */
    private void setLoginButtonVisibility() {
        if (mIsLoginInProgress) {
            mLoginButton.setVisibility(View.INVISIBLE);
        } else {
            mLoginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The field is cleared before handling, so if state is saved again the result can be
        // parked anew rather than lost.
        if (mPendingResult != null) {
            Intent result = mPendingResult;
            mPendingResult = null;
            onRequestFinished(result);
        }

        TrackingClient.setPage("login");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Receivers live from onCreate to here, so broadcasts still arrive while the activity is
        // stopped; hence the pending-result handling.
        unregisterLocalReceivers();
    }

    /**
     * Back sends the user to the launcher's home screen instead of finishing this activity and
     * returning to any earlier screen.
     */
    @Override
    public void onBackPressed() {
        Intent mainActivity = new Intent(Intent.ACTION_MAIN);
        mainActivity.addCategory(Intent.CATEGORY_HOME);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivity);
    }

    public void onLoginButton(View v) {
        tryToLoginOnCyleniaService();
    }

    /**
     * Empty fields show the credentials dialog without any request. Otherwise the flag is set so
     * that the broadcast result is accepted, and the button is hidden.
     */
    private void tryToLoginOnCyleniaService() {
        if (isEmailOrPasswordFieldEmpty()) {
            showWrongCredentialsErrorDialog();
        } else {
            sendEvent("account", "login");
            AuthService.login(this, mEmailFormField.getText().toString(), mPasswordFormField.getText().toString());
            mIsLoginInProgress = true;
            setLoginButtonVisibility();
        }
    }

    /**
     * Only checks length, so whitespace-only input counts as filled in.
     */
    private boolean isEmailOrPasswordFieldEmpty() {
        return mEmailFormField.getText().length() == 0 ||
                mPasswordFormField.getText().length() == 0;
    }

    /**
     * Both receivers forward to onRequestFinished, which tells the two results apart by action.
     */
    private void registerLocalReceivers() {
        IntentFilter loginFilter = new IntentFilter(
                AuthService.ACTION_LOGIN);
        IntentFilter alertingEngineFilter = new IntentFilter(
                CyleniaService.ACTION_GET_ALERTING_ENGINE);

        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onRequestFinished(intent);
            }
        };
        alertingEngineReceiver = new BroadcastReceiver() {
            @Override

            public void onReceive(Context context, Intent intent) {
                onRequestFinished(intent);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                loginFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(alertingEngineReceiver,
                alertingEngineFilter);
    }

    /*
     * Handles the result of the login or alerting-engine request in progress. A result that comes while
     * the state is saved (no dialog can be shown then) is kept and handled on resume.
     */
    private void onRequestFinished(Intent intent) {
        // Drops broadcasts while no login is running, for example when a result arrives after a
        // failure has already cleared the flag.
        if (!mIsLoginInProgress) {
            return;
        }
        // Once state is saved a dialog transaction would not be allowed, so the result waits for
        // onResume.
        if (getSupportFragmentManager().isStateSaved()) {
            mPendingResult = intent;
        } else if (AuthService.ACTION_LOGIN.equals(intent.getAction())) {
            onLoginFinished(intent);
        } else {
            onGetAlertingEngineFinished(intent);
        }
    }

    private void onLoginFinished(Intent intent) {
        // Any visible message dialog is dismissed before the new result is shown.
        MessageDialogFragment.hide(getSupportFragmentManager());

        final String action = intent.getAction();
        if (AuthService.ACTION_LOGIN.equals(action)) {
            // A missing result extra is treated as RESULT_ERROR and ends in the network error
            // dialog.
            onLoginFinished(intent.getIntExtra(AuthService.EXTRA_RESULT, AuthService.RESULT_ERROR));
        }
    }

    /**
     * The reply comes back as an ACTION_GET_ALERTING_ENGINE broadcast to alertingEngineReceiver.
     */
    private void sendGetAlertingEngineRequest() {
        GetAlertingEngineRequest request = new GetAlertingEngineRequest();
        cyleniaClient.send(this, request);
    }

    private void onGetAlertingEngineFinished(Intent intent) {
        final String action = intent.getAction();
        if (!CyleniaService.ACTION_GET_ALERTING_ENGINE.equals(action)) {
            return;
        }
        SettingsManager sm = SettingsManager.getInstance();
        // The cast relies on the factory building a GetAlertingEngineResponse for this action.
        GetAlertingEngineResponse response = (GetAlertingEngineResponse) CyleniaResponseFactory.createResponse(intent);
        if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {
            // Push is enabled on every OK reply, whether or not an engine value is present.
            sm.enablePush(true, this);
            if (response.getAlertingEngine() != null) {
                sm.setAlertingEngine(response.getAlertingEngine(), this);
            }

            //For users on the NEW_ALERTING_ENGINE we need to register the gcm device on user login
            if (response.getAlertingEngine() != null && response.getAlertingEngine() == NEW_ALERTING_ENGINE
                    && response.getAlertingContactId() != null && response.getAccountId() != null) {

                // The contact id is stored before the background registration. The home screen
                // opens only after sendGcmIdToServer returns, whether or not registration worked,
                // because it catches its own errors.
                sm.setNewAlertingContactId(response.getAlertingContactId(), this);

                // Registration does blocking network calls, so it runs through async, and the
                // screen change is posted back to the UI thread.
                async(() -> {
                    // Unboxing cannot fail here because the condition above checked both values
                    // for null.
                    long accountId = response.getAccountId();
                    long alertingContactId = response.getAlertingContactId();

                    sendGcmIdToServer(accountId, alertingContactId);

                    postToUi(this::startMainAppActivity);
                });
            } else {
                startMainAppActivity();
            }
        } else {
            // A non-OK reply ends the login even though authentication succeeded: the flag is
            // cleared, the button shown and the network dialog opened.
            mIsLoginInProgress = false;
            setLoginButtonVisibility();
            showNetworkErrorDialog();
        }
    }

    /**
     * Gets a registration id from Google Cloud Messaging and saves it in settings, then creates
     * the device record on the server using the client's stored credentials. IOException and
     * CyleniaApiException are only printed, so the caller carries on as if registration worked.
     */
    private void sendGcmIdToServer(long accountId, long alertingContactId) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            String regId = gcm.register(NotificationService.SENDER_ID);
            SettingsManager.getInstance().setGcmDeviceId(regId, getApplicationContext());

            GcmIdCreator gcmIdCreator = new GcmIdCreator(new HTTPFetcher(), cyleniaClient.getUsername(), cyleniaClient.getPassword(), accountId);
            gcmIdCreator.setGcmId(regId);
            gcmIdCreator.setDeviceName(Utility.getDeviceName());
            gcmIdCreator.setContactId(alertingContactId);
            gcmIdCreator.create();
        } catch (IOException | CyleniaApiException e) {
            e.printStackTrace();
        }
    }

    private void unregisterLocalReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alertingEngineReceiver);
    }

    private void startMainAppActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        // finish removes the login screen from the back stack, so Back on the home screen does not
        // return here.
        finish();
    }

    /*
     * Result is the login result code broadcast by AuthService
     */
    private void onLoginFinished(int result) {
        // a login that succeeded stays in progress until the alerting engine is known
        mIsLoginInProgress = AuthService.RESULT_OK == result;
        // Success sends tracking events and starts the alerting-engine request, leaving the button
        // hidden. Each of the two failure codes shows the button again and opens its own dialog.
        if (AuthService.RESULT_OK == result) {
            sendEvent("account", "login-success");
            TrackingClient.getInstance(this).record(this, "Log In", UserProperties.defaultProperties(this).toString());
            sendGetAlertingEngineRequest();
        } else if (AuthService.RESULT_AUTHORIZATION_ERROR == result) {
            TrackingClient.sendEvent("account", "login-failed", "");
            setLoginButtonVisibility();
            showWrongCredentialsErrorDialog();
        } else if (AuthService.RESULT_ERROR == result) {
            TrackingClient.sendEvent("account", "login-failed", "");
            setLoginButtonVisibility();
            showNetworkErrorDialog();
        }
    }

    private void showNetworkErrorDialog() {
        Resources res = getResources();
        MessageDialogFragment.showWithOnButtonListener(getSupportFragmentManager(), res.getString(R.string.message_network_error_title),
                res.getString(R.string.message_network_error_description), 1, this);
    }

    private void showWrongCredentialsErrorDialog() {
        Resources res = getResources();
        MessageDialogFragment.showWithOnButtonListener(getSupportFragmentManager(), res.getString(R.string.message_login_wrong_credentials_error_title),
                res.getString(R.string.message_login_wrong_credentials_error_description),
                2, this);
    }

    public void onSignupButton(View v) {
        sendEvent("account", "sign-up");
        startActivity(new Intent(this, SignupActivity.class));
    }

    /**
     * Dialog buttons trigger no extra action here; the dialog only informs.
     */
    @Override
    public void onMessageDialogFragmentButtonClick(MessageDialogFragment dialog) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The first touch on either edit field makes this activity its focus listener; returning
        // false leaves normal touch handling, such as placing the cursor, to the view.
        if (view instanceof EditText) {
            view.setOnFocusChangeListener(this);
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
    }

    public void fadeInLayout() {
        ImageView logo = (ImageView) findViewById(R.id.pingdomlogo);
        LinearLayout layout = (LinearLayout) findViewById(R.id.login_content_container);

        // The logo animation starts at once, while the form fades in over 300ms after a 2200ms
        // offset.
        Animation logoMove = AnimationUtils.loadAnimation(this, R.anim.intro_logo);
        logo.setAnimation(logoMove);
        logo.animate().start();

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeIn.setDuration(300);
        fadeIn.setStartOffset(2200);

        layout.setAnimation(fadeIn);
        layout.animate().start();

        // At 2100ms, just before the form starts to fade in, focus moves to the email field and
        // the soft keyboard is requested.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // force keyboard to pop up in the email field
            mEmailFormField.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(null != imm) {
                imm.showSoftInput(mEmailFormField, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 2100);
    }

    public void hideKeyboard() {
        // Nothing is hidden when no view has focus, which is the usual case when this runs from
        // onCreate.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(null != imm) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
