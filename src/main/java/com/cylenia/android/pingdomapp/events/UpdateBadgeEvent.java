package com.cylenia.android.pingdomapp.events;

/**
 * Sent to update the badge count
 */
public class UpdateBadgeEvent {

  public final int badgeCount;

  public UpdateBadgeEvent(int badgeCount) {
    this.badgeCount = badgeCount;
  }
}
