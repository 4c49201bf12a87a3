/*
 * Immutable probe description, created either through the fluent Builder or from JSON using the
 * Gson SerializedName keys on its fields. Builder setters only record values and return the
 * builder, so calls can be chained in any order, and a repeated call overwrites the earlier value.
 * build() passes the builder to the private constructor, which rejects a builder missing id or
 * name. build() catches that rejection, prints the stack trace and returns null instead, so every
 * caller of build() has to check the result for null.
 */
package com.cylenia.android.pingdomapp.model;

import com.google.gson.annotations.SerializedName;

public class Probe {

    /**
     * Prefix that toString puts in front of its output.
     */
    private static final String TAG = Probe.class.getSimpleName();

    /**
     * Every field starts as null and stays optional until build() is called, where only id and
     * name are required.
     */
    public static class Builder {
        private Long id;
        private String ip;
        private String hostname;
        private Boolean active;
        private String name;
        private String city;
        private String country;
        private String countryISOCode;

        public Builder() {}

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder ip(String ip) {
            this.ip = ip;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder active(Boolean active) {
            this.active = active;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        public Builder countryISOCode(String countryISOCode) {
            this.countryISOCode = countryISOCode;
            return this;
        }

        /**
         * Returns null instead of throwing. For example, new Builder().id(5L).build() yields null
         * because name was never set.
         */
        public Probe build() {
            Probe probe = null;

            try {
                probe = new Probe(this);
            } catch (IllegalArgumentException e) {
                // The failure is only printed. The null probe is returned to the caller.
                e.printStackTrace();
            }

            return probe;
        }
    }

    /**
     * The annotation strings are the JSON keys, so renaming a Java field does not change the key
     * Gson reads or writes.
     */
    @SerializedName("id") private final Long id;
    @SerializedName("ip") private final String ip;
    @SerializedName("hostname") private final String hostname;
    @SerializedName("active") private final Boolean active;
    @SerializedName("name") private final String name;
    @SerializedName("city") private final String city;
    @SerializedName("country") private final String country;
    /**
     * The JSON key here differs from the field name.
     */
    @SerializedName("countryiso") private final String countryISOCode;

    /**
     * Returns an instance of this class from values in the builder
     *
     * @param builder
     *          a builder instance from which to create a probe instance
     *
     * Will throw an {@link IllegalArgumentException} if this instance cannot be fully initialized.
     * For example the minimum values of a {@link Probe}: id and name
     * have not been set.
     */
    private Probe(Builder builder) throws IllegalArgumentException {
        // Only id and name are checked. All the other fields may stay null.
        if (builder.id == null ||
                builder.name == null) {
            throw new IllegalArgumentException();
        }

        this.id = builder.id;
        this.ip = builder.ip;
        this.hostname = builder.hostname;
        this.active = builder.active;
        this.name = builder.name;
        this.city = builder.city;
        this.country = builder.country;
        this.countryISOCode = builder.countryISOCode;
    }

    public Long getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryISOCode() {
        return countryISOCode;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns a boxed Boolean that is null when active was never set, so unboxing it straight into
     * a boolean would throw a NullPointerException.
     */
    public Boolean isActive(){
        return active;
    }

    public String getHostname(){
        return hostname;
    }

    public String getIp(){
        return ip;
    }

    @Override
    public String toString(){
        // The output includes only id, hostname and active.
        String str = TAG + " ";
        str += "id:" + id;
        str += " hostname:" + hostname;
        str += " active:" + active;
        return str;
    }
}
