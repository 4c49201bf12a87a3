/*
 * Runs login and logout on a background worker that holds a wake lock while it works, and reports
 * each outcome as a local broadcast. The static login and logout helpers pack an action and
 * credentials into an intent and hand it to sendWakefulWork. doWakefulWork then dispatches on the
 * action and calls AuthController. It maps any expected exception to one of the RESULT codes and
 * broadcasts that code under the same action string that started the work.
 */
package com.cylenia.android.pingdomapp.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.cylenia.android.pingdomapp.account.AccountLoginException;
import com.cylenia.android.pingdomapp.account.AccountLogoutException;
import com.cylenia.android.pingdomapp.account.AuthController;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import org.apache.commons.lang3.StringUtils;

public class AuthService extends WakefulIntentService {
    /**
     * Codes sent in EXTRA_RESULT; an authentication failure is kept apart from other errors so
     * receivers can react to a rejected login differently from any other failure.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_AUTHORIZATION_ERROR = 3;

    public static final String ACTION_LOGIN = AuthService.class.getCanonicalName() + ".LOGIN";
    public static final String ACTION_LOGOUT = AuthService.class.getCanonicalName() + ".LOGOUT";

    public static final String EXTRA_RESULT = AuthService.class.getCanonicalName() + ".result";
    public static final String EXTRA_USERNAME = AuthService.class.getCanonicalName() + ".username";
    public static final String EXTRA_PASSWORD = AuthService.class.getCanonicalName() + ".password";

    public static void login(Context ctx, String username, String password) {
        Intent i = new Intent(ctx, AuthService.class);
        i.setAction(AuthService.ACTION_LOGIN);
        // A null username or password becomes an empty string, so the worker never reads a null
        // extra.
        i.putExtra(EXTRA_USERNAME, StringUtils.defaultString(username, ""));
        i.putExtra(EXTRA_PASSWORD, StringUtils.defaultString(password, ""));
        sendWakefulWork(ctx, i);
    }

    public static void logout(Context ctx, CyleniaClient cyleniaClient) {
        Intent i = new Intent(ctx, AuthService.class);
        i.setAction(AuthService.ACTION_LOGOUT);
        i.putExtra(EXTRA_USERNAME, StringUtils.defaultString(cyleniaClient.getUsername(), ""));
        i.putExtra(EXTRA_PASSWORD, StringUtils.defaultString(cyleniaClient.getPassword(), ""));
        sendWakefulWork(ctx, i);
    }

    public AuthService() {
        super(AuthService.class.getSimpleName());
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // Actions are matched ignoring case; an intent with any other action, or with none, does
        // nothing and broadcasts nothing.
        if(AuthService.ACTION_LOGIN.equalsIgnoreCase(intent.getAction())) {
            onLoginIntentAction(intent);
        } else if(AuthService.ACTION_LOGOUT.equalsIgnoreCase(intent.getAction())) {
            onLogoutIntentAction(intent);
        }
    }

    private void onLoginIntentAction(Intent intent) {
        String username = intent.getStringExtra(EXTRA_USERNAME);
        String password = intent.getStringExtra(EXTRA_PASSWORD);
        int result = RESULT_OK;
        try {
            new AuthController().login(this, username, password);
        } catch (AccountLoginException e) {
            // Only REASON_AUTH maps to RESULT_AUTHORIZATION_ERROR; every other login failure
            // becomes RESULT_ERROR.
            if(e.getReason() == AccountLoginException.REASON_AUTH)
                result = RESULT_AUTHORIZATION_ERROR;
            else
                result = RESULT_ERROR;
        }
        // The result is broadcast on failure as well as success, so a screen waiting on
        // ACTION_LOGIN hears back unless AuthController throws something other than
        // AccountLoginException.
        broadcastResult(intent.getAction(), result);
    }

    private void onLogoutIntentAction(Intent intent) {
        int result = RESULT_OK;
        try {
            new AuthController().logout(this);
        } catch (AccountLogoutException e) {
            if(e.getReason() == AccountLogoutException.REASON_AUTH)
                result = RESULT_AUTHORIZATION_ERROR;
            else
                result = RESULT_ERROR;
        }
        broadcastResult(intent.getAction(), result);
    }

    private void broadcastResult(String action, int result) {
        // The broadcast reuses the request's action, so listeners register for ACTION_LOGIN or
        // ACTION_LOGOUT themselves; LocalBroadcastManager keeps it inside this app's process.
        Intent i = new Intent(action);
        i.putExtra(EXTRA_RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

}
