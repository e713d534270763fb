/*
 * Connects the AdColony SDK to the app. The host activity passes its lifecycle through onCreate,
 * onPause and onResume, and callers configure the SDK and request plain or V4VC video ads by zone.
 * Call onCreate before callConfigure, since configure uses the stored activity; pause and resume
 * reach the SDK only once it is configured. SDK callbacks for ad starts, finished attempts, zone
 * availability changes and V4VC rewards are each packed into a Bundle whose "action" key names the
 * event, then handed to CDAndroidNativeCalls.deliverBundle with id 60.
 */
package com.dorralio.mynhl2k17.adcolony;

import android.app.Activity;
import android.os.Bundle;

import com.dorralio.mynhl2k17.CDAndroidNativeCalls;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyGlue implements 
    AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener {
  
  private static final boolean DEBUG = false;
  private static final String TAG = AdColonyGlue.class.getSimpleName();

  /**
   * Values of the "action" key, one per listener callback.
   */
  public static final int ANDROID_AD_COLONY_ACTION_FINISHED = 1;
  public static final int ANDROID_AD_COLONY_ACTION_STARTED = 2;
  public static final int ANDROID_AD_COLONY_ACTION_ZONE_CHANGE = 3;
  public static final int ANDROID_AD_COLONY_ACTION_REWARD = 4;
  
  /**
   * Values of "iapEngagementType": NOT_IAP for ads without IAP, and UNKNOWN for engagement types
   * the switch doesn't list.
   */
  public static final int ANDROID_AD_COLONY_IAP_ENGAGEMENT_UNKNOWN = 0;
  public static final int ANDROID_AD_COLONY_IAP_ENGAGEMENT_NOT_IAP = 1;
  public static final int ANDROID_AD_COLONY_IAP_ENGAGEMENT_NONE = 2;
  public static final int ANDROID_AD_COLONY_IAP_ENGAGEMENT_OVERLAY = 3;
  public static final int ANDROID_AD_COLONY_IAP_ENGAGEMENT_END_CARD = 4;
  public static final int ANDROID_AD_COLONY_IAP_ENGAGEMENT_AUTOMATIC = 5;
  
  private Activity mActivity;
  /**
   * Set by callConfigure and never cleared in this class; it gates forwarding pause and resume to
   * the SDK.
   */
  private boolean mConfigured = false;
  
  /**
   * Only stores the activity, which callConfigure and onResume use, so this must run first.
   */
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    mActivity = activity;
  }
  
  public void onPause() {
    if (mConfigured) {
      AdColony.pause();
    }
  }
  
  public void onResume() {
    if (mConfigured) {
      AdColony.resume(mActivity);
    }
  }
  
  public void setCustomID(String custom_id) {
    // Set this user's CustomID
    AdColony.setCustomID(custom_id);
  }
  
  public void setDeviceID(String device_id) {
    // Set this user's DeviceID
    AdColony.setDeviceID(device_id);
  }
  
  /**
   * Configures first, then registers this object as the availability and V4VC listener, so zone
   * changes and rewards arrive through the callbacks below.
   */
  public void callConfigure(String client_options, String app_id, String[] zone_ids) {
    // Configure AdColony
    AdColony.configure(mActivity, client_options, app_id, zone_ids);
    mConfigured = true;
    
    // Add a AdAvailabilityListener
    AdColony.addAdAvailabilityListener(this);
    
    // Add a V4VC listener
    AdColony.addV4VCListener(this);
  }
  
  public boolean isConfigured() {
    return mConfigured;
  }
  
  
  /**
   * Passes through the SDK's status string for the zone.
   */
  public String zoneStatus(String zoneID) {
      return AdColony.statusForZone(zoneID);
  }
  
  /**
   * Returns the available view count, read before showing, or -1 when the ad isn't ready, in which
   * case nothing is shown. An empty zoneID lets the SDK pick its default zone. Attaching this
   * object as listener routes the ad's start and finish callbacks here.
   */
  public int showAd(String zoneID) {
    AdColonyVideoAd ad;
    
    // Instantiate an ad object for a specific zone    
    // ... or let AdColony choose the current default zone
    if (zoneID.length() > 0) {
      ad = new AdColonyVideoAd(zoneID).withListener(this);
    }
    else {
      ad = new AdColonyVideoAd().withListener(this);
    }
    
    // Get the number of times we can use this ad.
    int views = ad.getAvailableViews();
    if (ad.isReady()) {
      // And show the ad.
      ad.show();
    }
    else {
      views = -1;
    }
    return views;
  }
    
  /**
   * Queries without showing. Unlike showAd, an empty zoneID returns -1 without asking the SDK; a
   * zone whose ad isn't ready also gives -1.
   */
  public int getAdPlaysRemaining(String zoneID) {
    int views = -1;
    
    if (zoneID.length() > 0) {
      AdColonyVideoAd ad = new AdColonyVideoAd(zoneID);
      if (ad.isReady()) {
        views = ad.getAvailableViews();
      }
    }
    return views;
  }

  
  public int showV4VCAd(String zoneID, boolean withConfirmation, boolean withResults) {
    AdColonyV4VCAd ad;
    
    // Instantiate an ad object for a specific zone, or let AdColony choose the
    // current default zone. A confirmation dialog before the video and a
    // results dialog after it are added only when requested.
    if (zoneID.length() > 0) {
      ad = new AdColonyV4VCAd(zoneID).withListener(this);
    }
    else {
      ad = new AdColonyV4VCAd().withListener(this);
    }
    
    // The confirmation and results dialogs are added only when the caller asks for them.
    if (withConfirmation) {
      ad.withConfirmationDialog();
    }
    
    if (withResults) {
      ad.withResultsDialog();
    }
    
    // Get the number of times we can use this ad.
    int views = ad.getAvailableViews();
    // Same contract as showAd: the count is read before show(), and -1 means the ad was not ready
    // and was not shown.
    if (ad.isReady()) {
      // And show the ad.
      ad.show();
    }
    else {
      views = -1;
    }
        
    return views;
  }
    
  /**
   * V4VC counterpart of getAdPlaysRemaining, with the same -1 rules.
   */
  public int getV4VCAdPlaysRemaining(String zoneID) {
    int views = -1;
    
    if (zoneID.length() > 0) {
      AdColonyV4VCAd ad = new AdColonyV4VCAd(zoneID);
      if (ad.isReady()) {
        views = ad.getAvailableViews();
      }
    }
    return views;
  }
  
  /**
   * Reports the SDK's outcome flags for an ad attempt; "iapProductID" is added only for ads with
   * IAP enabled.
   */
  @Override    
  public void onAdColonyAdAttemptFinished(AdColonyAd ad)  {    
    Bundle dataToSend = new Bundle();
    dataToSend.putInt("action", ANDROID_AD_COLONY_ACTION_FINISHED);
    dataToSend.putBoolean("shown", ad.shown());
    dataToSend.putBoolean("notShown", ad.notShown());
    dataToSend.putBoolean("canceled", ad.canceled());
    dataToSend.putBoolean("noFill", ad.noFill());
    dataToSend.putBoolean("skipped", ad.skipped());
    dataToSend.putBoolean("iapEnabled", ad.iapEnabled());

    // Defaults to NOT_IAP, so an ad without IAP sends 1 and no product id; an IAP ad maps its
    // engagement type, so OVERLAY sends 3.
    int iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_NOT_IAP;
    if (ad.iapEnabled()) {
      switch (ad.iapEngagementType()) {
        case NONE:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_NONE;
          break;
        case OVERLAY:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_OVERLAY;
          break;
        case END_CARD:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_END_CARD;
          break;
        case AUTOMATIC:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_AUTOMATIC;
          break;
        default:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_UNKNOWN;
          break;
      }

      dataToSend.putString("iapProductID", ad.iapProductID());
    }

    dataToSend.putInt("iapEngagementType", iapEngagement);

    // All four callbacks share id 60; the receiver tells them apart by "action".
    CDAndroidNativeCalls.deliverBundle(60, dataToSend);
  }
    
  /**
   * Same payload as the finished callback, tagged STARTED, with the flags read when the ad starts.
   */
  @Override  
  public void onAdColonyAdStarted(AdColonyAd ad) {
    Bundle dataToSend = new Bundle();
    dataToSend.putInt("action", ANDROID_AD_COLONY_ACTION_STARTED);
    dataToSend.putBoolean("shown", ad.shown());
    dataToSend.putBoolean("notShown", ad.notShown());
    dataToSend.putBoolean("canceled", ad.canceled());
    dataToSend.putBoolean("noFill", ad.noFill());
    dataToSend.putBoolean("skipped", ad.skipped());
    dataToSend.putBoolean("iapEnabled", ad.iapEnabled());

    int iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_NOT_IAP;
    if (ad.iapEnabled()) {
      switch (ad.iapEngagementType()) {
        case NONE:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_NONE;
          break;
        case OVERLAY:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_OVERLAY;
          break;
        case END_CARD:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_END_CARD;
          break;
        case AUTOMATIC:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_AUTOMATIC;
          break;
        default:
          iapEngagement = ANDROID_AD_COLONY_IAP_ENGAGEMENT_UNKNOWN;
          break;
      }

      dataToSend.putString("iapProductID", ad.iapProductID());
    }

    dataToSend.putInt("iapEngagementType", iapEngagement);

    CDAndroidNativeCalls.deliverBundle(60, dataToSend);
  }

      
  @Override         // Returns information about our promoted state by zone    
  public void onAdColonyAdAvailabilityChange(boolean available, String zoneID) {
    // Carries only the availability flag and zone id, tagged ZONE_CHANGE.
    Bundle dataToSend = new Bundle();
    dataToSend.putInt("action", ANDROID_AD_COLONY_ACTION_ZONE_CHANGE);
    dataToSend.putBoolean("available", available);
    dataToSend.putString("zoneID", zoneID);
    CDAndroidNativeCalls.deliverBundle(60, dataToSend);
  }
    
  /**
   * Reached through the V4VC listener registered in callConfigure; forwards the reward's success
   * flag, name and amount.
   */
  @Override    
  public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
    Bundle dataToSend = new Bundle();
    dataToSend.putInt("action", ANDROID_AD_COLONY_ACTION_REWARD);
    dataToSend.putBoolean("success", reward.success());
    dataToSend.putString("name", reward.name());
    dataToSend.putInt("amount", reward.amount());
    CDAndroidNativeCalls.deliverBundle(60, dataToSend);
  }
}
