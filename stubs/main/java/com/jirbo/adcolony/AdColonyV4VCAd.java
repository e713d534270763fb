package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony): a video-for-virtual-currency ad. Once shown, it
 * reports its zone's reward, successful, to the V4VC listeners. It shows no dialogs.
 */
public class AdColonyV4VCAd extends AdColonyAd {
  public AdColonyV4VCAd() {
    super(null);
  }

  public AdColonyV4VCAd(String zoneID) {
    super(zoneID);
  }

  public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
    mListener = listener;
    return this;
  }

  public AdColonyV4VCAd withConfirmationDialog() {
    return this;
  }

  public AdColonyV4VCAd withResultsDialog() {
    return this;
  }

  @Override
  void shownFrom(AdColony.Zone zone) {
    AdColony.reward(new AdColonyV4VCReward(true, zone.rewardName, zone.rewardAmount));
  }
}
