/*
 * Read-only view of one outage for the outage list, covering check identity, timing, status and
 * error type. It is Serializable, so items can be stored with Java serialization.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import java.io.Serializable;

public interface OutageItem extends Serializable {

  boolean isOngoing();

  long getTimeFromInSeconds();

  long getTimeTo();

  long getCheckId();

  String getCheckName();

  String getCheckType();

  long getDurationInSeconds();

  String getCheckStatus();

  String getErrorType();

  boolean hasTimeFrom();

  boolean hasTimeTo();

  boolean hasAnalysis();
}
