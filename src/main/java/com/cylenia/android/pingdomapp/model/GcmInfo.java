/*
 * Plain holder of one device registration, with its row id, account, optional contact, credentials
 * and device id, filled through setters that check nothing.
 */
package com.cylenia.android.pingdomapp.model;

// A GCM registration that still has to be removed from the server (a row of store/GcmInfoStore).
public class GcmInfo {

    /**
     * Zero until setId is called.
     */
    private long mId;
    private long mAccountId;
    /**
     * Boxed so an unset contact reads as null; the setter takes a primitive, so once set, the
     * contact cannot be cleared back to null through it.
     */
    private Long mContactId;
    private String mUsername;
    private String mPassword;
    private String mDeviceId;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    public Long getContactId() {
        return mContactId;
    }

    public void setContactId(long contactId) {
        mContactId = contactId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
}
