/*
 * Holds one purchase's fields, set once through the package-private constructor; every getter
 * returns its field unchanged.
 */
package com.dorralio.mynhl2k17.google.billing;

/**
 * Part of the billing stand-in (see IabHelper): one purchase, always in state 0 (purchased).
 */
public class Purchase {
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mOrderId;
	private final String mToken;
	private final long mPurchaseTime;

	Purchase(String sku, String developerPayload, String orderId, String token, long purchaseTime) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOrderId = orderId;
		mToken = token;
		mPurchaseTime = purchaseTime;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public int getPurchaseState() {
		return 0;
	}

	@Override
	public String toString() {
		return "Purchase(" + mSku + ", " + mOrderId + ")";
	}
}
