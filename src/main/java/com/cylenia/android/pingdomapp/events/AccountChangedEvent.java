package com.cylenia.android.pingdomapp.events;

/**
 * Sent when an account has been changed
 */
public class AccountChangedEvent {
  public AccountChangedEvent() {
  }
}
