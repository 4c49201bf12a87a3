package com.cylenia.android.pingdomapp.service.tracking;

public class TrackingEvent {
    private static final String TAG = TrackingEvent.class.getSimpleName();

    Long mId;
    String mName;
    Long mTimeInMillis;
    String mUser;
    String mOtherInfo;

    /**
     * Private constructor. Object can not be created without parameters.
     */
    private TrackingEvent() {
        throw new AssertionError();
    }

    /**
     * Create an event.
     * @param id Event id. Required.
     * @param name Event name. Required.
     * @param timeInMillis Time in milliseconds.
     * @param user User name.
     * @param otherInfo Other info.
     */
    public TrackingEvent(Long id, String name, Long timeInMillis, String user, String otherInfo) {
        if (id == null) {
            throw new NullPointerException("ID is null.");
        }
        if (name == null) {
            throw new NullPointerException("Name is null.");
        }
        this.mId = id;
        this.mName = name;
        this.mTimeInMillis = timeInMillis;
        this.mUser = user;
        this.mOtherInfo = otherInfo;
    }

    /**
     * Get event ID.
     * @return Event ID.
     */
    public Long getID() {
        return mId;
    }

    /**
     * Get user for the event.
     * @return Event user.
     */
    public String getUser() {
        return mUser;
    }

    /**
     * Get name of the event.
     * @return Event name.
     */
    public String getName() {
        return this.mName;
    }

    /**
     * Get event time in milliseconds. Follows Unix time stamp convention.
     * @return Event time in milliseconds.
     */
    public Long getTimeInMillis() {
        return this.mTimeInMillis;
    }

    /**
     * Get extra information of the event.
     * @return Extra information of the event.
     */
    public String getOtherInfo() { return this.mOtherInfo; }

    @Override
    public String toString() {
        String toReturn = TAG;
        toReturn += " id:" + this.mId;
        toReturn += " name:" + this.mName;
        toReturn += " time:" + this.mTimeInMillis;
        toReturn += " user:" + this.mUser;
        toReturn += " otherInfo:" + this.mOtherInfo;
        return toReturn;

    }
}
