package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AdColony SDK; no ad network is reached. configure records the zones (the first
 * is the default); a zone is filled only by a test's own call to fillZone. A zone getting or
 * losing its views tells the availability listeners. pause, resume and the ids are kept and
 * logged under the tag "AdColony".
 */
public class AdColony {
  private static final String TAG = "AdColony";

  /** What a zone holds: its views, the V4VC reward and the in-app purchase its ads promote. */
  static class Zone {
    int views = 0;
    String rewardName = "";
    int rewardAmount = 0;
    String iapProductID = null;
    AdColonyIAPEngagement iapEngagement = AdColonyIAPEngagement.NONE;
  }

  private static Map<String, Zone> sZones = null;
  private static String sDefaultZone = null;
  private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
  private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

  /** Starts afresh: the given zones, empty, and no listeners. */
  public static void configure(Activity activity, String clientOptions, String appID, String... zoneIDs) {
    sZones = new LinkedHashMap<String, Zone>();
    for (String zoneID : zoneIDs) {
      sZones.put(zoneID, new Zone());
    }
    sDefaultZone = zoneIDs.length > 0 ? zoneIDs[0] : null;
    sAvailabilityListeners.clear();
    sV4VCListeners.clear();
    Log.i(TAG, "configure " + appID + " " + sZones.keySet());
  }

  /** Test-only: gives a configured zone its views and what its ads report. */
  public static void fillZone(String zoneID, int views, String rewardName, int rewardAmount, String iapProductID, AdColonyIAPEngagement iapEngagement) {
    Zone zone = zone(zoneID);
    zone.rewardName = rewardName;
    zone.rewardAmount = rewardAmount;
    zone.iapProductID = iapProductID;
    zone.iapEngagement = iapEngagement;
    setViews(zoneID, zone, views);
  }

  public static String statusForZone(String zoneID) {
    if (sZones == null) {
      return "unknown";
    }
    Zone zone = sZones.get(zoneID);
    if (zone == null) {
      return "invalid";
    }
    return zone.views > 0 ? "active" : "loading";
  }

  public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
    sAvailabilityListeners.add(listener);
  }

  public static void addV4VCListener(AdColonyV4VCListener listener) {
    sV4VCListeners.add(listener);
  }

  public static void pause() {
    Log.i(TAG, "pause");
  }

  public static void resume(Activity activity) {
    Log.i(TAG, "resume " + activity.getClass().getSimpleName());
  }

  public static void setCustomID(String customID) {
    Log.i(TAG, "custom id " + customID);
  }

  public static void setDeviceID(String deviceID) {
    Log.i(TAG, "device id " + deviceID);
  }

  /** The configured zone of that id, or null. */
  static Zone zone(String zoneID) {
    return sZones == null ? null : sZones.get(zoneID);
  }

  static String defaultZone() {
    return sDefaultZone;
  }

  static void setViews(String zoneID, Zone zone, int views) {
    boolean wasAvailable = zone.views > 0;
    zone.views = views;
    if (wasAvailable != (views > 0)) {
      for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(sAvailabilityListeners)) {
        listener.onAdColonyAdAvailabilityChange(views > 0, zoneID);
      }
    }
  }

  static void reward(AdColonyV4VCReward reward) {
    for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(sV4VCListeners)) {
      listener.onAdColonyV4VCReward(reward);
    }
  }
}
