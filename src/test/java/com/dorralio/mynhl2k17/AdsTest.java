/*
 * These tests drive the AdColonyGlue of a started NoFModBoot. They make zones ready with
 * AdColony.fillZone, then read each result the glue sends to the engine as a deliverBundle call on
 * code 60, as recorded by NativeEngine. Game.start resets that record, so bundle indexes count
 * from the start of each test, and the order of calls inside a test fixes which index holds which
 * report.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dorralio.mynhl2k17.adcolony.AdColonyGlue;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyIAPEngagement;

import engine.NativeEngine;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Ads through the game's glue and the AdColony stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Checks that the indexed call used code 60, then returns its Bundle; index 0 is the first
	 * bundle the glue sent since Game.start.
	 */
	private static Bundle bundle(int index) {
		List<Object[]> sent = NativeEngine.received("deliverBundle");
		assertEquals(60, sent.get(index)[0]);
		return (Bundle) sent.get(index)[1];
	}

	private static String adColonyLog() {
		return ShadowLog.getLogsForTag("AdColony").toString();
	}

	@Test
	public void configureShowAndReward() {
		ActivityController<NoFModBoot> controller = Game.start();
		AdColonyGlue glue = controller.get().mAdColonyGlue;
		// Before callConfigure, a pause and resume cycle leaves no "pause" line in the AdColony
		// log, so lifecycle forwarding reaches AdColony only once the glue is configured.
		controller.pause().resume();
		assertFalse(adColonyLog().contains("pause"));
		glue.callConfigure("version:1.0", "app1", new String[] {"zoneA", "zoneB"});
		assertTrue(glue.isConfigured());
		glue.setCustomID("player-7");
		controller.pause().resume();
		assertTrue(adColonyLog().contains("pause"));
		assertTrue(adColonyLog().contains("resume NoFModBoot"));
		assertTrue(adColonyLog().contains("custom id player-7"));
		// A configured zone with no ad filled reports "loading" and an unconfigured zone reports
		// "invalid"; showAd returns -1 while the zone holds no ad.
		assertEquals("loading", glue.zoneStatus("zoneA"));
		assertEquals("invalid", glue.zoneStatus("zoneC"));
		assertEquals(-1, glue.showAd("zoneA"));

		// Filling zoneA with 2 plays makes it "active" and sends bundle 0: action 3, available
		// true, zoneID zoneA.
		AdColony.fillZone("zoneA", 2, "Coins", 50, null, AdColonyIAPEngagement.NONE);
		assertEquals("active", glue.zoneStatus("zoneA"));
		assertEquals(3, bundle(0).getInt("action"));
		assertTrue(bundle(0).getBoolean("available"));
		assertEquals("zoneA", bundle(0).getString("zoneID"));

		// With 2 plays filled, showAd returns 2 and sends two bundles: action 2 with shown false,
		// then action 1 with shown true and no in-app purchase.
		assertEquals(2, glue.showAd("zoneA"));
		assertEquals(2, bundle(1).getInt("action"));
		assertFalse(bundle(1).getBoolean("shown"));
		assertEquals(1, bundle(2).getInt("action"));
		assertTrue(bundle(2).getBoolean("shown"));
		assertFalse(bundle(2).getBoolean("iapEnabled"));
		assertEquals(AdColonyGlue.ANDROID_AD_COLONY_IAP_ENGAGEMENT_NOT_IAP, bundle(2).getInt("iapEngagementType"));

		// An empty zone id shows the default zone
		assertEquals(1, glue.getV4VCAdPlaysRemaining("zoneA"));
		// One play is left, and the empty zone id still plays zoneA's ad and returns 1. Bundle 4
		// then reports the zone unavailable, and bundle 6 is the reward carrying the name and
		// amount given to fillZone.
		assertEquals(1, glue.showV4VCAd("", true, true));
		assertFalse(bundle(4).getBoolean("available"));
		assertEquals(1, bundle(5).getInt("action"));
		Bundle reward = bundle(6);
		assertEquals(4, reward.getInt("action"));
		assertTrue(reward.getBoolean("success"));
		assertEquals("Coins", reward.getString("name"));
		assertEquals(50, reward.getInt("amount"));
		// Once no plays are left, both show calls return -1, as does asking for the default zone's
		// plays.
		assertEquals(-1, glue.showAd("zoneA"));
		assertEquals(-1, glue.showV4VCAd("zoneA", false, false));
		assertEquals(-1, glue.getAdPlaysRemaining(""));
	}

	@Test
	public void inAppPurchaseEngagementsMapToTheirNumbers() {
		AdColonyGlue glue = Game.start().get().mAdColonyGlue;
		glue.callConfigure("", "app1", new String[] {"zoneP"});
		// Each AdColonyIAPEngagement ordinal, 0 to 3, must come out as 2 to 5 in
		// iapEngagementType.
		int[] expected = {2, 3, 4, 5};
		for (AdColonyIAPEngagement engagement : AdColonyIAPEngagement.values()) {
			// Refilling one play on each pass lets showAd run once per engagement; the last bundle
			// sent is then that ad's finished report.
			AdColony.fillZone("zoneP", 1, "", 0, "sku.promo", engagement);
			assertEquals(1, glue.getAdPlaysRemaining("zoneP"));
			glue.showAd("zoneP");
			List<Object[]> sent = NativeEngine.received("deliverBundle");
			Bundle finished = (Bundle) sent.get(sent.size() - 1)[1];
			assertTrue(finished.getBoolean("iapEnabled"));
			assertEquals("sku.promo", finished.getString("iapProductID"));
			assertEquals(expected[engagement.ordinal()], finished.getInt("iapEngagementType"));
		}
	}
}
