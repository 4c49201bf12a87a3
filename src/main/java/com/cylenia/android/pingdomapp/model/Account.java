/*
 * Holds an immutable account record that is created only through the nested Builder. Callers chain
 * setters, then build() passes the builder to the private constructor, which copies its fields and
 * turns any null string into "". Because every string field is non-null afterwards, the
 * access-level checks call equalsIgnoreCase without null guards, and equals and toString read the
 * fields directly. The ACCESS_LEVEL constants are the values those checks compare against.
 */
package com.cylenia.android.pingdomapp.model;

import org.apache.commons.lang3.StringUtils;

public class Account {
  public static final String ACCESS_LEVEL_OWNER = "owner";
  public static final String ACCESS_LEVEL_ADMIN = "admin";
  public static final String ACCESS_LEVEL_DEFAULT = "default";
  public static final String ACCESS_LEVEL_RESTRICTED = "restricted";
  public static final String ACCESS_LEVEL_NO_ACCESS = "no_access";

  private static final String TAG = Account.class.getSimpleName();

  private final long id;
  private final String name ;
  private final String email;
  private final String description;
  private final String company;
  private final String accessLevel;

  private final long imsId;
  private final String imsAccessLevel;
  private final String serviceType;

  /**
   * This is a second null guard. The builder setters already map null to "", but a setter that was
   * never called leaves its field null, and defaultString covers that case too.
   */
  private Account(Builder builder) {
    this.id = builder.id ;
    this.name = StringUtils.defaultString(builder.name, "") ;
    this.email = StringUtils.defaultString(builder.email, "");
    this.description = StringUtils.defaultString(builder.description, "");
    this.company = StringUtils.defaultString(builder.company, "");
    this.accessLevel = StringUtils.defaultString(builder.accessLevel, "");

    this.imsId = builder.imsId;
    this.imsAccessLevel = StringUtils.defaultString(builder.imsAccessLevel, "");
    this.serviceType = StringUtils.defaultString(builder.serviceType, "");
  }

  public long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public String getDescription() {
    return description;
  }

  public String getCompany() {
    return company;
  }

  public String getAccessLevel() {
    return accessLevel;
  }

  public long getImsId() {
    return imsId;
  }

  public String getImsAccessLevel() {
    return imsAccessLevel;
  }

  public String getServiceType() {
    return serviceType;
  }

  /**
   * Matching ignores case, so "OWNER" and "owner" both count. An empty access level matches none
   * of the constants.
   */
  public boolean isOwner() {
    return accessLevel.equalsIgnoreCase(ACCESS_LEVEL_OWNER);
  }

  public boolean isRestricted() {
    return accessLevel.equalsIgnoreCase(ACCESS_LEVEL_RESTRICTED);
  }

  /**
   * Any value other than no_access counts as having access, including an empty or unrecognised
   * level.
   */
  public boolean hasAccess() {
    return !accessLevel.equalsIgnoreCase(ACCESS_LEVEL_NO_ACCESS);
  }

  @Override
  public boolean equals(Object that) {
    if (this == that)
      return true;
    if (that == null || that.getClass() != this.getClass())
      return false;
    Account thatAccount = (Account) that;

    // Compares the id and the five profile strings only. imsId, imsAccessLevel and serviceType
    // take no part, so two accounts that differ only in those are equal. The null branches cannot
    // fire after construction, since every string field is non-null.
    boolean equal =   this.id == thatAccount.id &&
         (this.name == thatAccount.name || (this.name != null && this.name.equals(thatAccount.name))) &&
         (this.email == thatAccount.email || (this.email != null && this.email.equals(thatAccount.email))) &&
         (this.description == thatAccount.description || (this.description != null && this.description.equals(thatAccount.description))) &&
         (this.company == thatAccount.company || (this.company != null && this.company.equals(thatAccount.company))) &&
         (this.accessLevel == thatAccount.accessLevel || (this.accessLevel != null && this.accessLevel.equals(thatAccount.accessLevel))) ;
    return equal;
  }

  @Override
  public int hashCode() {
    // Halve the id until it fits into an int
    long hash = id ;
    // Example: id 5,000,000,000 halves to 2,500,000,000 and then to 1,250,000,000, which fits and
    // is returned. Ids that already fit, negative ones included, skip the loop. Equal accounts
    // share an id, so they get equal hashes, as equals requires.
    while (hash > Integer.MAX_VALUE) {
      hash  /= 2 ;
    }
    return (int)hash ;
  }

  @Override
  public String toString() {
    // Lists the same fields that equals compares; the ims fields and the service type are left
    // out.
    String string = TAG ;
    string += " id:" + id ;
    string += " name:" + name ;
    string += " email:" + email ;
    string += " description:" + description ;
    string += " company:" + company ;
    string += " accessLevel:" + accessLevel ;
    return string ;
  }


  /**
   * Each setter returns the builder for chaining. Fields left unset stay at 0 or null until the
   * Account constructor applies its defaults.
   */
  @SuppressWarnings("UnusedDeclaration")
  public static class Builder {
    private long id ;
    private String name ;
    private String email;
    private String description;
    private String company;
    private String accessLevel;

    public long imsId;
    public String imsAccessLevel;
    public String serviceType;

    public Builder id(long value) {
      this.id = value ;
      return this ;
    }

    public Builder name(String value) {
      this.name = (value == null) ? "" : value ;
      return this ;
    }

    public Builder email(String value) {
      this.email = (value == null) ? "" : value ;
      return this ;
    }

    public Builder description(String value) {
      this.description = (value == null) ? "" : value ;
      return this ;
    }

    public Builder company(String value) {
      this.company = (value == null) ? "" : value ;
      return this ;
    }

    public Builder accessLevel(String value) {
      this.accessLevel = (value == null) ? "" : value ;
      return this ;
    }

    public Builder imsId(long value) {
      this.imsId = value;
      return this;
    }

    public Builder imsAccessLevel(String value) {
      this.imsAccessLevel = (value == null) ? "" : value ;
      return this ;
    }

    public Builder serviceType(String value) {
      this.serviceType = (value == null) ? "" : value ;
      return this ;
    }

    public Account build() {
      return new Account(this) ;
    }

  }
}
