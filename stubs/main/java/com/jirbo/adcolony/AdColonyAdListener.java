package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony).
 */
public interface AdColonyAdListener {
  void onAdColonyAdStarted(AdColonyAd ad);

  void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
