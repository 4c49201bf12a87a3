/*
 * Holds one contact row in memory: a numeric id, the owning account id, name, email, a type
 * string, registered and muted flags, and a registration id string. ContactStore builds these
 * records from cursor rows and turns them back into column values.
 */
package com.cylenia.android.pingdomapp.store;

import org.apache.commons.lang3.StringUtils;

public class ContactRecord {

    private long mId;
    private long mAccountId;
    private String mName;
    private String mEmail;
    private String mType;
	private boolean mIsRegistered;
	private boolean mIsMuted;
	private String mRegId;
	
	/**
	 * Null name, email, type and registration id become empty strings, so every record built here,
	 * including each one ContactStore reads from the database, starts with no null in those four
	 * fields.
	 */
	public ContactRecord(long id, long accountId, String name, String email, boolean isRegistered, boolean isMuted, String registrationId, String type) {
		
		mId = id;
        mAccountId = accountId;
        mName = StringUtils.defaultString(name, "");
        mEmail = StringUtils.defaultString(email, "");
		mIsRegistered = isRegistered;
		mIsMuted = isMuted;
        mType = StringUtils.defaultString(type, "");
		mRegId = StringUtils.defaultString(registrationId, "");
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

    public long getAccountId() {
        return mAccountId;
    }

    public void setAccountId(long accountId) {
        mAccountId = accountId;
    }

    public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getEmail() {
		return mEmail;
	}

    public String getType() {
        return mType;
    }

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public boolean isRegistered() {
		return mIsRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.mIsRegistered = isRegistered;
	}

	public boolean isMuted() {
		return mIsMuted;
	}

	public void setMuted(boolean isMuted) {
		this.mIsMuted = isMuted;
	}

	public String getRegId() {
		return mRegId;
	}

	/**
	 * Like the constructor, this maps a null registration id to an empty string, whereas setName
	 * and setEmail store their argument unchanged.
	 */
	public void setRegId(String registrationId) {
		this.mRegId = StringUtils.defaultString(registrationId, "");
	}

}
