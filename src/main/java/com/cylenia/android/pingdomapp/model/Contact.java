/*
 * Holds a contact built through the nested Builder, whose build() hands the builder to the private
 * constructor. The constructor replaces a null name, email or type with "", so the getters never
 * return null. Only the registered flag stays mutable after construction, through setRegistered.
 */
package com.cylenia.android.pingdomapp.model;

import org.apache.commons.lang3.StringUtils;

public class Contact {

  public static final String TYPE_CONTACT_STRING = "Notification Contact";
  public static final String TYPE_USER_STRING = "User";

  private static final String TAG = Contact.class.getSimpleName();

  private final long id ;
  private final String name ;
  private final String email;
  private final String type;
  private boolean isRegistered;

  private Contact(Builder builder) {
    this.id = builder.id ;
    this.name = StringUtils.defaultString(builder.name, "") ;
    this.email = StringUtils.defaultString(builder.email, "");
    this.type = StringUtils.defaultString(builder.type, "");
    this.isRegistered = builder.isRegistered;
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

  public String getType() {
    return type;
  }

  public boolean isRegistered() {
    return isRegistered;
  }

  public void setRegistered(boolean _isRegistered) {
    isRegistered = _isRegistered;
  }

  @Override
  public String toString() {
    String string = TAG ;
    string += " id:" + id ;
    string += " name:" + name ;
    string += " email:" + email ;
    string += " isRegistered:" + isRegistered;
    return string ;
  }

  /**
   * The constructor makes name non-null, so only the empty-name case reaches the fallback: a
   * contact built without a name reads as "Unnamed contact".
   */
  public String getDescription() {
    return name == null || name.length() <= 0 ? "Unnamed contact" : name ;
  }

  /**
   * Setters store values as given, null included; the Contact constructor does the defaulting.
   */
  public static class Builder {
    private long id ;
    private String name ;
    private String email;
    private String type;
    private boolean isRegistered;

    public Builder id(long value) {
      this.id = value ;
      return this ;
    }

    public Builder name(String value) {
      this.name = value ;
      return this ;
    }

    public Builder email(String value) {
      this.email = value ;
      return this ;
    }

    public Builder type(String value) {
      this.type = value;
      return this;
    }

    public Builder registered(boolean value) {
      this.isRegistered = value;
      return this;
    }

    public Contact build() {
      return new Contact(this) ;
    }

  }

}
