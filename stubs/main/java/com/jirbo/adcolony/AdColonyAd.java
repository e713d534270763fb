package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony): an ad of one zone. show() tells the listener it
 * started, uses one of the zone's views, then tells it the attempt finished, shown.
 */
public abstract class AdColonyAd {
  final String mZoneID;
  AdColonyAdListener mListener = null;
  private boolean mShown = false;

  AdColonyAd(String zoneID) {
    mZoneID = zoneID == null ? AdColony.defaultZone() : zoneID;
  }

  public boolean isReady() {
    AdColony.Zone zone = AdColony.zone(mZoneID);
    return zone != null && zone.views > 0;
  }

  public int getAvailableViews() {
    AdColony.Zone zone = AdColony.zone(mZoneID);
    return zone == null ? 0 : zone.views;
  }

  public void show() {
    AdColony.Zone zone = AdColony.zone(mZoneID);
    if (!isReady()) {
      return;
    }
    if (mListener != null) {
      mListener.onAdColonyAdStarted(this);
    }
    AdColony.setViews(mZoneID, zone, zone.views - 1);
    mShown = true;
    if (mListener != null) {
      mListener.onAdColonyAdAttemptFinished(this);
    }
    shownFrom(zone);
  }

  // Called once the ad was shown
  void shownFrom(AdColony.Zone zone) {
  }

  public boolean shown() {
    return mShown;
  }

  public boolean notShown() {
    return false;
  }

  public boolean canceled() {
    return false;
  }

  public boolean noFill() {
    return false;
  }

  public boolean skipped() {
    return false;
  }

  public boolean iapEnabled() {
    AdColony.Zone zone = AdColony.zone(mZoneID);
    return zone != null && zone.iapProductID != null;
  }

  public String iapProductID() {
    return iapEnabled() ? AdColony.zone(mZoneID).iapProductID : "";
  }

  public AdColonyIAPEngagement iapEngagementType() {
    return iapEnabled() ? AdColony.zone(mZoneID).iapEngagement : AdColonyIAPEngagement.NONE;
  }
}
