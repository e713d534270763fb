package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony).
 */
public interface AdColonyV4VCListener {
  void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
