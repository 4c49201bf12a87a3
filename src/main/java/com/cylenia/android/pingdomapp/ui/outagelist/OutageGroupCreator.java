package com.cylenia.android.pingdomapp.ui.outagelist;

import java.util.ArrayList;
import java.util.List;

public class OutageGroupCreator {

  /* Used to split outages into groups: an outage joins the current group only while the time difference
   * between the first outage in the group and the new outage does not exceed this maximum time range,
   * otherwise a new group is started */
  private static final long MAXIMUM_TIME_RANGE_FROM_FIRST_OUTAGE_IN_GROUP_IN_SECONDS = 300;
  private long mMaxTimeRangeInSecondsFromFirstOutageInGroup;


  public OutageGroupCreator(){
    this(MAXIMUM_TIME_RANGE_FROM_FIRST_OUTAGE_IN_GROUP_IN_SECONDS);
  }

  public OutageGroupCreator(long maxTimeRangeInSecondsFromFirstOutageInGroup){
    mMaxTimeRangeInSecondsFromFirstOutageInGroup = maxTimeRangeInSecondsFromFirstOutageInGroup;
  }

  public List<ArrayList<OutageItem>> createRecentlyDownOutageGroups(List<OutageItem> outages) {
    List<ArrayList<OutageItem>> outageGroups = new ArrayList<ArrayList<OutageItem>>();
    List<OutageItem> recentlyDownOutageItems = extractRecentlyDownOutages(outages);

    /* Generate groups based on maximum time range from the first outage in group */
    for (int i = 0; i < recentlyDownOutageItems.size(); i++) {
      ArrayList<OutageItem> outageItemGroup;
      if (0 == outageGroups.size()) {
        outageItemGroup = new ArrayList<OutageItem>();
        outageGroups.add(outageItemGroup);
      } else {
        outageItemGroup = outageGroups.get(outageGroups.size() - 1);
      }

      OutageItem outageItem = recentlyDownOutageItems.get(i);
      if (!isOutageInTimeRangeForOutageGroup(outageItemGroup, outageItem) ||
              doesOutageGroupContainsCheckFromOutage(outageItemGroup, outageItem)) {
        outageItemGroup = new ArrayList<OutageItem>();
        outageGroups.add(outageItemGroup);
      }
      outageItemGroup.add(outageItem);
    }

    return outageGroups;
  }


  public List<OutageItem> extractCurrentlyDownOutages(List<OutageItem> outageItems) {
    List<OutageItem> currentlyDownOutageItems = new ArrayList<OutageItem>();
    for (OutageItem item : outageItems) {
      if (item.isOngoing()) {
        currentlyDownOutageItems.add(item);
      }
    }

    return currentlyDownOutageItems;
  }

  public List<OutageItem> extractRecentlyDownOutages(List<OutageItem> outageItems) {
    List<OutageItem> recentlyDownOutageItems = new ArrayList<OutageItem>();
    for (OutageItem item : outageItems) {
      if (!item.isOngoing()) {
        recentlyDownOutageItems.add(item);
      }
    }

    return recentlyDownOutageItems;
  }


  /* Check whether the time difference between the first outage in group and the new outage does not exceed
   * the maximum time range */
  private boolean isOutageInTimeRangeForOutageGroup(ArrayList<OutageItem> outageItemGroup, OutageItem outageItem) {
    return outageItemGroup.isEmpty() ? true : (outageItemGroup.get(0).getTimeFromInSeconds() <= (outageItem.getTimeFromInSeconds() + mMaxTimeRangeInSecondsFromFirstOutageInGroup));
  }

  /* Check whether the group already contains an outage of the same check (same ID and type) */
  private boolean doesOutageGroupContainsCheckFromOutage(ArrayList<OutageItem> outageItemGroup, OutageItem outageItem) {
    for (OutageItem groupOutageItem : outageItemGroup) {
      if (groupOutageItem.getCheckId() == outageItem.getCheckId() &&
              groupOutageItem.getCheckType().equalsIgnoreCase(outageItem.getCheckType())) {
        return true;
      }
    }

    return false;
  }
}
