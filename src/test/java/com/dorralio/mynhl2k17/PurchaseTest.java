/*
 * Drives CDGooglePurchaseGlue against IabHelper and checks what NativeEngine records for setup,
 * item lists, purchases, receipts, restored entitlements and consumption. The helper answers by
 * posting to the main looper, so tests idle the looper or await engine calls before asserting.
 * IabHelper.addProduct stocks the store, and payNextPurchase makes only the next purchase flow
 * paid.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorralio.mynhl2k17.google.billing.IabHelper;
import com.dorralio.mynhl2k17.google.billing.Purchase;

import engine.NativeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Purchases through the game's glue and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Runs the answers the billing helper has posted to the main looper; setup and inventory
	 * results arrive no other way.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setupAndItemList() {
		CDGooglePurchaseGlue glue = Game.start().get().mPurchaseGlue;
		assertFalse(glue.canMakePurchase());
		glue.initGlue();
		idle();
		assertTrue(glue.canMakePurchase());

		IabHelper.addProduct("coins_100", "100 Coins", "A bag of coins", "$0.99", 990000L, "USD");
		glue.addKnownSKU("coins_100");
		// This SKU is never added to the catalogue, so the inventory query skips it and only one
		// description is delivered.
		glue.addKnownSKU("not_in_store");
		glue.requestItemList();
		assertArrayEquals(new Object[] {9, true}, Game.await("deliverBoolean", 1).get(0));
		glue.iterateItemList();
		List<Object[]> items = NativeEngine.received("deliverPurchaseItemDescription");
		assertEquals(1, items.size());
		assertArrayEquals(new Object[] {"A bag of coins", "GOOGLE_PLAY", "$0.99", "coins_100", "", "100 Coins", 990000L, "USD"}, items.get(0));
		assertArrayEquals(new Object[] {10, true}, NativeEngine.received("deliverBoolean").get(1));
	}

	@Test
	public void purchasesAnswerUnpaidUnlessPaid() throws Exception {
		NoFModBoot game = Game.start().get();
		CDGooglePurchaseGlue glue = game.mPurchaseGlue;
		IabHelper.addProduct("coins_200", "200 Coins", "Coins", "$1.99", 1990000L, "USD");
		assertEquals("tx-1", glue.startTransaction("coins_200", "tx-1"));
		// coins_200 is stocked but no payment was set up, so the flow answers 1, the helper's
		// user-cancelled code, with an empty receipt.
		assertArrayEquals(new Object[] {1, "tx-1", "coins_200", ""}, Game.await("deliverPurchaseResponse", 1).get(0));
		glue.startTransaction("no_such_sku", "tx-2");
		// An unknown SKU answers 4, the helper's item-unavailable code.
		assertArrayEquals(new Object[] {4, "tx-2", "no_such_sku", ""}, Game.await("deliverPurchaseResponse", 2).get(1));

		IabHelper.payNextPurchase();
		glue.startTransaction("coins_200", "tx-3");
		Object[] paid = Game.await("deliverPurchaseResponse", 3).get(2);
		// Order ids and tokens come from a static counter in the helper that grows with each paid
		// purchase, so the receipt is compared with the delivered Purchase.
		Purchase purchase = (Purchase) NativeEngine.received("deliverObject").get(0)[1];
		assertEquals(34, NativeEngine.received("deliverObject").get(0)[0]);
		assertEquals(0, paid[0]);
		assertEquals("tx-3", paid[1]);
		JSONObject receipt = new JSONObject((String) paid[3]);
		assertEquals(purchase.getToken(), receipt.getString("purchaseToken"));
		assertEquals("coins_200", receipt.getString("sku"));
		assertEquals(purchase.getOrderId(), receipt.getString("orderID"));
		assertEquals("tx-3", receipt.getString("transactionID"));
		assertEquals(purchase.getPurchaseTime(), receipt.getLong("time"));
		assertEquals(0, receipt.getInt("state"));
		assertEquals("com.dorralio.mynhl2k17", receipt.getString("packageName"));

		glue.startTransaction("coins_200", "tx-4");
		// tx-3 left coins_200 in the helper's shared owned map, so buying it again answers 7, item
		// already owned.
		assertEquals(7, Game.await("deliverPurchaseResponse", 4).get(3)[0]);
		// The game's activity results reach the helper
		game.onActivityResult(20002, Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("DorraLio").toString().contains("handled by IABUtil"));
	}

	@Test
	public void restoreConsumeAndDispose() {
		ActivityController<NoFModBoot> controller = Game.start();
		CDGooglePurchaseGlue glue = controller.get().mPurchaseGlue;
		IabHelper.addProduct("gem_pack", "Gems", "Gems", "$4.99", 4990000L, "USD");
		IabHelper.payNextPurchase();
		glue.startTransaction("gem_pack", "tx-5");
		glue.addKnownSKU("gem_pack");
		glue.requestEntitlements();
		idle();

		// The last four calls are those of the entitlements request; the order id in the expected
		// text is read from the delivered Purchase because the helper's counter sets it.
		List<NativeEngine.Call> calls = new ArrayList<NativeEngine.Call>(NativeEngine.calls.subList(NativeEngine.calls.size() - 4, NativeEngine.calls.size()));
		assertEquals("[deliverBoolean(12, true), deliverObject(34, Purchase(gem_pack, " + ((Purchase) calls.get(1).args[1]).getOrderId()
				+ ")), deliverString(13, gem_pack), deliverBoolean(14, true)]", calls.toString());
		glue.requestItemList();
		idle();
		Purchase owned = glue.alreadyOwnSKU("GEM_PACK");
		assertSame(calls.get(1).args[1], owned);
		assertNull(glue.alreadyOwnSKU("coins"));

		glue.consumePurchase(owned, true, 77);
		glue.consumePurchase(owned, false, 78);
		List<Object[]> consumed = Game.await("deliverConsumptionResponse", 2);
		assertArrayEquals(new Object[] {0, "tx-5", "gem_pack", owned, true, 77}, consumed.get(0));
		// The first consume removed gem_pack from the helper's owned map, so the second answers 8,
		// item not owned.
		assertEquals(8, consumed.get(1)[0]);
		assertTrue(glue.removePurchaseFromInventory(owned));
		assertFalse(glue.removePurchaseFromInventory(owned));

		controller.pause().stop().destroy();
		int before = NativeEngine.calls.size();
		glue.requestEntitlements();
		idle();
		// Nothing reaches the engine after destroy; the helper also drops answers posted before
		// dispose, since it checks its disposed flag when each posted answer runs.
		assertEquals(before, NativeEngine.calls.size());
	}
}
