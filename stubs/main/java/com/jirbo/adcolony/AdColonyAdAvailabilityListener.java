package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony).
 */
public interface AdColonyAdAvailabilityListener {
  void onAdColonyAdAvailabilityChange(boolean available, String zoneID);
}
