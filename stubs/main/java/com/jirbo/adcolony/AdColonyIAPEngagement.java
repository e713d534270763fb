package com.jirbo.adcolony;

/**
 * Part of the AdColony stand-in (see AdColony): how an ad promotes its in-app purchase.
 */
public enum AdColonyIAPEngagement {
  NONE, OVERLAY, END_CARD, AUTOMATIC
}
