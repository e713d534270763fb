package com.dorralio.mynhl2k17;

import android.os.Bundle;

/**
 * The JNI bridge into the game engine. Every result the Java side produces goes back through one
 * of these calls, keyed by an integer code or by the userPtr of an HTTP request.
 */
public class CDAndroidNativeCalls {

	public static native void deliverBoolean(int code, boolean value);

	public static native void deliverLong(int code, long value);

	public static native void deliverString(int code, String value);

	public static native void deliverObject(int code, Object value);

	public static native void deliverBundle(int code, Bundle value);

	// data is a chunk on code 199, or null with the final status, message, headers and type
	public static native void deliverHTTPResults(long userPtr, byte[] data, int responseCode, String responseMessage, String responseHeaders, String contentType);

	// Registers the running GET task for userPtr, or clears it with null
	public static native void setHTTPProcessInstance(long userPtr, Object process);

	public static native void deliverPurchaseResponse(int response, String transactionID, String sku, String receipt);

	public static native void deliverPurchaseItemDescription(String description, String store, String price, String sku, String productID, String title, long priceMicros, String currencyCode);

	public static native void deliverConsumptionResponse(int response, String transactionID, String sku, Object purchase, boolean prePurchaseConsumption, int consumeID);

	public static native void onSensorChanged(int sensorType, long timestamp, float x, float y, float z, int rotation);

	public static native String returnGooglePlayPublicKey();
}
