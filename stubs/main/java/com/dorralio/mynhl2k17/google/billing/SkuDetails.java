/*
 * Holds one catalogue product's fields, fixed by the package-private constructor; nothing is
 * parsed, and the getters return the stored values.
 */
package com.dorralio.mynhl2k17.google.billing;

/**
 * Part of the billing stand-in (see IabHelper): a product of the store's catalogue.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mPriceCurrencyCode;

	SkuDetails(String sku, String title, String description, String price, long priceAmountMicros, String priceCurrencyCode) {
		mSku = sku;
		mTitle = title;
		mDescription = description;
		mPrice = price;
		mPriceAmountMicros = priceAmountMicros;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}

	public long getPriceAmountMicros() {
		return mPriceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}
}
