/*
 * Models one monitoring check, filled either by Gson through the @SerializedName keys or by the
 * nested Builder, whose build() passes itself to the private constructor. The constructor demands
 * a non-null id. build() catches that rejection, prints the stack trace and returns null, so
 * callers of build() must handle a null result. Status is kept as the raw string, and the
 * CheckStatus enum supplies the string forms that setStatus writes and equalsStatus compares
 * against.
 */
package com.cylenia.android.pingdomapp.model;

import com.google.gson.annotations.SerializedName;

public class Check {

    /**
     * Each constant wraps the exact status string used in the data. toString returns that string
     * rather than the constant name, so STATUS_DOWN prints as "down".
     */
    public static enum CheckStatus {
        STATUS_DOWN("down"),
        STATUS_UNCONFIRMED_DOWN("unconfirmed_down"),
        STATUS_UP("up"),
        STATUS_UNKNOWN("unknown"),
        STATUS_PAUSED("paused");

        private final String mStatus;

        CheckStatus(String status) {
            mStatus = status;
        }

        @Override
        public String toString() {
            return mStatus;
        }

        /**
         * The comparison is exact and case-sensitive. A null input gives false rather than an
         * exception, so this can be called on a status that was never set.
         */
        public boolean equalsStatus(String status) {
            if (status == null) {
                return false;
            }
            return status.equals(mStatus);
        }
    }

    private static final String TAG = Check.class.getSimpleName();

    @SerializedName("id")
    private final Long id;

    @SerializedName("name")
    private final String name;

    @SerializedName("type")
    private final String type;

    @SerializedName("lasterrortime")
    private final Long lastErrorTime;

    @SerializedName("lasttesttime")
    private final Long lastTestTime;

    @SerializedName("lastresponsetime")
    private final Long lastResponseTime;

    /**
     * This is the only non-final field, because setStatus can change it after construction.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("resolution")
    private final Long resolutionInMinutes;

    @SerializedName("hostname")
    private final String hostname;

    @SerializedName("created")
    private final Long createdTime;

    /**
     * Only the id is checked; every other field may be null.
     */
    private Check(Builder builder) {
        if (builder.id == null) {
            throw new IllegalArgumentException();
        }
        this.id = builder.id;
        this.name = builder.name;
        this.type = builder.type;
        this.lastErrorTime = builder.lastErrorTime;
        this.lastTestTime = builder.lastTestTime;
        this.lastResponseTime = builder.lastResponseTime;
        this.status = builder.status;
        this.resolutionInMinutes = builder.resolutionInMinutes;
        this.hostname = builder.hostname;
        this.createdTime = builder.createdTime;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Long getLastErrorTime() {
        return lastErrorTime;
    }

    public Long getLastTestTime() {
        return lastTestTime;
    }

    public Long getLastResponseTime() {
        return lastResponseTime;
    }

    public String getStatus() {
        return status;
    }

    public Long getResolutionInMinutes() {
        return resolutionInMinutes;
    }

    public String getHostname() {
        return hostname;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    /**
     * Four of the five statuses are written as their string form. STATUS_UNCONFIRMED_DOWN falls to
     * the default branch and throws IllegalArgumentException, so that value can still enter only
     * through the string-based Builder.status or through deserialization.
     */
    public void setStatus(CheckStatus status) {
        switch (status) {
            case STATUS_DOWN:
            case STATUS_UP:
            case STATUS_UNKNOWN:
            case STATUS_PAUSED:
                this.status = status.toString();
                break;
            default:
                throw new IllegalArgumentException("Unsupported check status");
        }
    }

    @Override
    public String toString() {
        String string = TAG;
        string += " id:" + id;
        string += " name:" + name;
        string += " status:" + status;
        string += " hostname:" + hostname;
        return string;
    }


    /**
     * Unlike the Account builder, these setters keep null as given, with name the only exception.
     */
    public static class Builder {
        private Long id;
        private String name;
        private String type;
        private Long lastErrorTime;
        private Long lastTestTime;
        private Long lastResponseTime;
        private String status;
        private Long resolutionInMinutes;
        private String hostname;
        private Long createdTime;

        public Builder id(Long value) {
            this.id = value;
            return this;
        }

        public Builder name(String value) {
            // Null or empty names become "undefined". If name() is never called, the builder still
            // passes null to the check.
            this.name = (value == null || value.length() == 0) ? "undefined" : value;
            return this;
        }

        public Builder type(String value) {
            this.type = value;
            return this;
        }

        public Builder lastErrorTime(Long value) {
            this.lastErrorTime = value;
            return this;
        }

        public Builder lastTestTime(Long value) {
            this.lastTestTime = value;
            return this;
        }

        public Builder lastResponseTime(Long value) {
            this.lastResponseTime = value;
            return this;
        }

        public Builder status(String value) {
            this.status = value;
            return this;
        }

        public Builder resolutionInMinutes(Long value) {
            this.resolutionInMinutes = value;
            return this;
        }

        public Builder hostname(String value) {
            this.hostname = value;
            return this;
        }

        public Builder createdTime(Long value) {
            this.createdTime = value;
            return this;
        }

        /**
         * A missing id makes the constructor throw. The exception is printed and swallowed here,
         * so the caller gets null instead of an error.
         */
        public Check build() {
            Check check = null;
            try {
                check = new Check(this);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return check;
        }

    }
}
