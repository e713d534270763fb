package com.dorralio.mynhl2k17.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play in-app billing; no store is reached. It answers unpaid: the catalogue
 * is empty and a purchase is cancelled, unless a test's own call stocks a product (addProduct) or
 * makes the next purchase paid (payNextPurchase). Answers reach the listeners on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase, String sku, String transactionID);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The store's products and what this device owns, shared by every helper
	private static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
	private static boolean sPayNextPurchase = false;
	private static int sOrderCount = 0;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed = false;
	private int mPurchaseRequestCode = -1;

	/**
	 * The context and key are ignored here; the real helper keeps them to bind to the billing
	 * service and verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	/** Test-only: puts a product in the store's catalogue. */
	public static void addProduct(String sku, String title, String description, String price, long priceMicros, String currencyCode) {
		sCatalogue.put(sku, new SkuDetails(sku, title, description, price, priceMicros, currencyCode));
	}

	/** Test-only: the next purchase flow is paid. */
	public static void payNextPurchase() {
		sPayNextPurchase = true;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * The real helper checks that setup finished, throwing if not, and reports through
	 * handleActivityResult; this one skips that check and answers the listener directly.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String extraData) {
		mPurchaseRequestCode = requestCode;
		int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		Purchase purchase = null;
		if (!sCatalogue.containsKey(sku)) {
			response = BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
		} else if (sOwned.containsKey(sku)) {
			response = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
		} else if (sPayNextPurchase) {
			sOrderCount++;
			purchase = new Purchase(sku, extraData, "order." + sOrderCount, "token." + sOrderCount, System.currentTimeMillis());
			sOwned.put(sku, purchase);
			response = BILLING_RESPONSE_RESULT_OK;
		}
		sPayNextPurchase = false;
		final IabResult result = new IabResult(response, purchase != null ? "Success" : "Purchase not made");
		final Purchase fPurchase = purchase;
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, fPurchase, sku, extraData);
			}
		});
	}

	/** True when the result belongs to the running purchase flow. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The real helper reads the result code and intent here and calls the purchase listener;
		// this one only matches the request code.
		if (requestCode != mPurchaseRequestCode) {
			return false;
		}
		mPurchaseRequestCode = -1;
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (Purchase purchase : sOwned.values()) {
			inventory.addPurchase(purchase);
		}
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				if (sCatalogue.containsKey(sku)) {
					inventory.addSkuDetails(sCatalogue.get(sku));
				}
			}
		}
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		int response = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		if (sOwned.get(purchase.getSku()) == purchase) {
			sOwned.remove(purchase.getSku());
			response = BILLING_RESPONSE_RESULT_OK;
		}
		final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume" : "Item not owned");
		answer(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Answers still queued are dropped. */
	public void dispose() {
		// The real dispose also unbinds from the billing service; this one holds no connection.
		mDisposed = true;
	}

	private void answer(final Runnable answer) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					answer.run();
				}
			}
		});
	}
}
