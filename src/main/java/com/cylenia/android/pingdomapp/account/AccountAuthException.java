/*
 * Checked exception holding a reason code, which getReason returns; the no-argument constructor
 * sets REASON_OTHER.
 */
package com.cylenia.android.pingdomapp.account;

class AccountAuthException extends Exception {
    public static final int REASON_AUTH = 1;
    public static final int REASON_OTHER = 2;
    private static final long serialVersionUID = 1;
    private final int mReason;

    public AccountAuthException() {
        this.mReason = REASON_OTHER;
    }

    /**
     * Stores the code as given, with no check that it is REASON_AUTH or REASON_OTHER.
     */
    public AccountAuthException(int reason) {
        this.mReason = reason;
    }

    public int getReason() {
        return this.mReason;
    }
}
