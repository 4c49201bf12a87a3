/*
 * Subtype of AccountAuthException that adds no state; without an argument, the reason defaults to
 * REASON_OTHER.
 */
package com.cylenia.android.pingdomapp.account;

public class AccountLoginException extends AccountAuthException {
    private static final long serialVersionUID = 1;

    public AccountLoginException() {
    }

    public AccountLoginException(int reason) {
        super(reason);
    }
}
