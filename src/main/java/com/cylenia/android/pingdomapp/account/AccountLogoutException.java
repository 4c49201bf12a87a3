/*
 * Subtype of AccountAuthException that adds no state; any reason given passes unchanged to the
 * parent.
 */
package com.cylenia.android.pingdomapp.account;

public class AccountLogoutException extends AccountAuthException {
    private static final long serialVersionUID = 1;

    public AccountLogoutException() {
    }

    public AccountLogoutException(int reason) {
        super(reason);
    }
}
