package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony): a video ad of a zone, or of the default zone.
 */
public class AdColonyVideoAd extends AdColonyAd {
  public AdColonyVideoAd() {
    super(null);
  }

  public AdColonyVideoAd(String zoneID) {
    super(zoneID);
  }

  public AdColonyVideoAd withListener(AdColonyAdListener listener) {
    mListener = listener;
    return this;
  }
}
