package com.dorralio.mynhl2k17;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorralio.mynhl2k17.google.billing.IabHelper;
import com.dorralio.mynhl2k17.google.billing.IabResult;
import com.dorralio.mynhl2k17.google.billing.Inventory;
import com.dorralio.mynhl2k17.google.billing.Purchase;
import com.dorralio.mynhl2k17.google.billing.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the in-app billing helper to native game code. Results go out through
 * CDAndroidNativeCalls on integer codes: 9 item list, 10 item list complete, 12 restore complete,
 * 13 restored SKU, 14 restore done, 34 purchase object.
 */
public class CDGooglePurchaseGlue {
	
	private static final String TAG = "DorraLio";
	/**
	 * Passed to launchPurchaseFlow; onActivityResult hands every result to the helper, which
	 * decides whether it belongs to this flow.
	 */
	private static final int RC_REQUEST = 20002;	
	private Activity 		mActivity = null;
	private IabHelper     	mHelper = null;
	private List<SkuDetails> mSKUDetailsList;
	private List<Purchase> 	 mOwnedPurchases;
	private List<String> 	 mKnownSKUs;
	private boolean bCanMakePurchase = false;
	private boolean bIsInSandbox = false;
	
	
	// Callback for when the items and purchases lists are retrieved
    private final IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Both lists are replaced on every finished query, so only the latest item-list query
			// counts. alreadyOwnSKU and removePurchaseFromInventory also depend on mOwnedPurchases
			// being created here.
			mSKUDetailsList = new ArrayList<SkuDetails>();
			mOwnedPurchases = new ArrayList<Purchase>();
			if (result.isFailure()) {
				Log.d(TAG, "$$$ IabHelper.mInventoryListener() failed!"); 
				// On failure the game gets false on code 9 and both lists stay empty.
				CDAndroidNativeCalls.deliverBoolean(9, false);
			} else {
				Log.d(TAG, "$$$ IabHelper.mInventoryListener() successful."); 
				// Iterate through the known SKU list, fetch any items their details
				// And check if they've been bought 
				
				for (String sku : mKnownSKUs)
				{
					Log.d(TAG, "$$$ IabHelper.mInventoryListener() SKU: " + sku); 

					
					// See if the known SKU has details
					if (inventory.hasDetails(sku)) {
						SkuDetails details = inventory.getSkuDetails(sku);
						if (details != null)
						{
							mSKUDetailsList.add(details);
						}
					   
						else
						   Log.d(TAG, "$$$ IabHelper.mInventoryListener() details == null!"); 
					} else {
						Log.d(TAG, "$$$ IabHelper.mInventoryListener() Doesn't have details!"); 
					}
					// See if the known SKU has been purchased.
					if (inventory.hasPurchase(sku)) {
						Purchase past = inventory.getPurchase(sku);		
						// Only purchases in state 0 are counted as owned; purchases in any other
						// state are skipped.
						if (past != null && past.getPurchaseState() == 0)
						{
							Log.d(TAG, "$$$ IabHelper.mInventoryListener() owns SKU \"" + past.getSku() + "\""); 
							mOwnedPurchases.add(past);
						}
					}
				}	
				// Notify any listeners in the game that they can now listen
				// for the IAP items
				CDAndroidNativeCalls.deliverBoolean(9, true);
			}
		}
	};
	
    // Listener that's called when we finish querying the items and subscriptions we own
    private final IabHelper.QueryInventoryFinishedListener mRestorePurchasesListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	// The restore-complete flag goes out first, whatever the result, before the per-SKU
        	// results and the final code 14.
        	CDAndroidNativeCalls.deliverBoolean(CDGooglePlayIAB_RestorePurchasesComplete, true);
			// Only the details list is cleared here; mOwnedPurchases keeps what the last item-list
			// query found.
			mSKUDetailsList = new ArrayList<SkuDetails>();
			if (result.isFailure()) {
				Log.d(TAG, "$$$ IabHelper.mRestorePurchasesListener() failed!"); 
				CDAndroidNativeCalls.deliverBoolean(14, false);
			} else {
				Log.d(TAG, "$$$ IabHelper.mRestorePurchasesListener() successful."); 
				// Iterate through the known SKU list and check if they've been bought 
				
				for (String sku : mKnownSKUs)
				{				
					// See if the known SKU has been purchased.
					if (inventory.hasPurchase(sku)) {
						Purchase past = inventory.getPurchase(sku);		
						if (past != null && past.getPurchaseState() == 0)
						{
							// Each owned SKU is sent as the Purchase object on code 34, then its
							// SKU string on code 13, in that order.
							CDAndroidNativeCalls.deliverObject(CDGooglePlayIAB_PurchaseObject,past);
							CDAndroidNativeCalls.deliverString(13, sku);					
						}
					}
				}	
				// Notify any listeners in the game that the restore is done
				CDAndroidNativeCalls.deliverBoolean(14, true);
			}
        }
    };
	
	// Notified when the items being requested for purchase has finished
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase, String SKU, String transactionID) 
		{
			// Determine the purchase response code
			switch (result.getResponse()) 
			{
				// All is good
				case 0:
					{
					// Stays empty if building the JSON fails; the purchase response is still
					// delivered.
					String purchaseJSONReceipt = "";
					Log.d(TAG, "$$$ mPurchaseFinishedListener() Purchase successful.");
					// Construct receipt as a JSON object for later verification via server
					JSONObject jsonReceipt = new JSONObject();
					try {
						jsonReceipt.put("purchaseToken", purchase.getToken());
						jsonReceipt.put("sku", purchase.getSku());
						jsonReceipt.put("orderID", purchase.getOrderId());
						// The developer payload carries the id passed to startTransaction, so it
						// is sent back as transactionID.
						jsonReceipt.put("transactionID", purchase.getDeveloperPayload());
						jsonReceipt.put("time", purchase.getPurchaseTime());
						jsonReceipt.put("state", purchase.getPurchaseState());
						jsonReceipt.put("packageName", mActivity.getApplicationContext().getPackageName());
						purchaseJSONReceipt = jsonReceipt.toString();			
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The Purchase object is delivered before the response so native code has it
					// when the response arrives.
					CDAndroidNativeCalls.deliverObject(CDGooglePlayIAB_PurchaseObject,purchase);
					CDAndroidNativeCalls.deliverPurchaseResponse(result.getResponse(), purchase.getDeveloperPayload(), purchase.getSku(), purchaseJSONReceipt);
					break;
				}
				
				// User canceled; falls through to the error handling
				case 1:
					// No break: a cancel falls through and is reported like any other error, with
					// its own response code.
					Log.d(TAG, "$$$ mPurchaseFinishedListener() Canceled purchase");
					
				// Error purchase
				default:
					Log.d(TAG, "$$$ mPurchaseFinishedListener() Error purchasing: " + result);
					// purchase can be null on failure; then the SKU and transaction id handed to
					// the listener are reported instead.
					if (purchase != null)
					{
						CDAndroidNativeCalls.deliverPurchaseResponse(result.getResponse(), purchase.getDeveloperPayload(), purchase.getSku(), "");
					}
					else
					{
						CDAndroidNativeCalls.deliverPurchaseResponse(result.getResponse(), transactionID, SKU, "");
					}
			}
		}
	};
	
	/**
	 * Must run before any other method, because it creates the helper and the SKU lists they use.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) 
	{
		Log.i(TAG,"$$$ CDGooglePurchaseGlue.onCreate()");
		this.mActivity = activity;

	    // Create a list to store item details
	    mSKUDetailsList = new ArrayList<SkuDetails>();
	    // Create a list to store known SKUs
	    mKnownSKUs = new ArrayList<String>();


		// The application's public key used to verify purchase signatures
		String base64EncodedPublicKey = CDAndroidNativeCalls.returnGooglePlayPublicKey();

		// Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this.mActivity, base64EncodedPublicKey);

		// Debug logging is disabled
        mHelper.enableDebugLogging(false, "DorraLio$");        
	}
	
	public void initGlue()
	{
		Log.i(TAG,"$$$ CDGooglePurchaseGlue.initGlue()");
		
		// startSetup runs on the UI thread. bCanMakePurchase changes only when setup reports back.
		mActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	Log.d(TAG, "$$$ CDGooglePurchaseGlue.initGlue(): Starting setup.");

				// Setup the GooglePlay Service for the game
				// Will trigger an event when it's ready!
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		    	{
					public void onIabSetupFinished(IabResult result) 
					{
						Log.d(TAG,"$$$ CDGooglePurchaseGlue.initGlue(): Setup finished.");
						if (result.isSuccess()) 
						{
							Log.i(TAG,"$$$ CDGooglePurchaseGlue.initGlue(): Connected to Google Play server");
							// Set only on success and never reset, so canMakePurchase stays false
							// after a failed setup.
							bCanMakePurchase = true;
						} 
						else 
						{
							Log.e(TAG,"$$$ CDGooglePurchaseGlue.initGlue(): Can't connect to Google Play server: "+ result);
						} 
					}
				});
			}
	    });		
	}

	public void onStart(Activity activity) 
	{

	}

	public void onResume()
	{
	}
	public void onStop() 
	{
	}
	
	public void onDestroy()
	{
		Log.d(TAG, "$$$ CDGooglePurchaseGlue.onDestroy() Destroying helper."); 
		
		if (mHelper != null) mHelper.dispose();
        mHelper = null;	
	}	
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{ 
			Log.d(TAG, "$$$ CDGooglePurchaseGlue.onActivityResult() handled by IABUtil."); 
		}
	}
	
	/**
	 * Returns idString at once; the outcome arrives later in mPurchaseFinishedListener, with
	 * idString as the developer payload.
	 */
	public String startTransaction(final String skuString, final String idString)
	{
		Log.i(TAG, "$$$ CDGooglePurchaseGlue.startTransaction(" +skuString+", "+idString +")");
		
		final String fSKUString = skuString;
        final String fIDString = idString;
        final Activity fActivity = mActivity;
        final IabHelper fHelper = mHelper;

        mActivity.runOnUiThread(new Runnable() {
		    public void run() {	    
		        mHelper.launchPurchaseFlow(fActivity, fSKUString, RC_REQUEST, mPurchaseFinishedListener, fIDString);
		    }
		});
        return idString;
	}
	
	/**
	 * False until helper setup has succeeded.
	 */
	public boolean canMakePurchase()
	{
		return bCanMakePurchase;
	}
	
	public boolean isInSandbox()
	{
		return bIsInSandbox;
	}
	
	public void requestEntitlements()
	{
		Log.d(TAG, "$$$ CDGooglePurchaseGlue.requestEntitlements() Querying entitlements."); 
		if (mHelper != null) 
		{
			// Results arrive in mRestorePurchasesListener; nothing is delivered if the helper has
			// been disposed.
			mHelper.queryInventoryAsync(mRestorePurchasesListener);
		}
	}
	
	/**
	 * SKUs must be added before requestItemList; duplicates are kept as given.
	 */
	public void addKnownSKU(String sku)
	{
		Log.d(TAG,"$$$ CDGooglePurchaseGlue.addKnownSKU(" + sku + ")");
		mKnownSKUs.add(sku);
	}
	
	public void requestItemList()
	{
		Log.d(TAG,"$$$ CDGooglePurchaseGlue.requestItemList()");
		// Results arrive in mInventoryListener; with no helper nothing is queried and no code 9 is
		// sent.
		if (mHelper != null) 	
			mHelper.queryInventoryAsync(true, mKnownSKUs, mInventoryListener);	
	}
	
	/**
	 * Sends the details gathered by the last item-list query. With an empty list only the
	 * completion flag on code 10 goes out.
	 */
	public void iterateItemList()
	{
		Log.d(TAG,"$$$ CDGooglePurchaseGlue.iterateItemList()");
		// Loop through all the detail items for sale and send it to the game
		for(SkuDetails i : mSKUDetailsList)
		{
			// Price micros are the price times 1,000,000, e.g. 0.99 is 990000.
			CDAndroidNativeCalls.deliverPurchaseItemDescription(i.getDescription(), "GOOGLE_PLAY", i.getPrice(), i.getSku(), "", i.getTitle(),i.getPriceAmountMicros(), i.getPriceCurrencyCode());	
		}
		
		// Tell the game the item list is complete
		CDAndroidNativeCalls.deliverBoolean(CDGooglePlayIAB_ItemListComplete, true);	
		
	}	
    
    // Consume any purchase
    public void consumePurchase(Purchase purchase, boolean prePurchaseConsumption, int transactionID)
    {
    	Log.d(TAG, "$$$ CDGooglePurchaseGlue.consumePurchase(\"" +purchase+"\", "+prePurchaseConsumption+", "+transactionID+")"); 
    	
        final boolean fPrePurchaseConsumption = prePurchaseConsumption;
        final int fTransactionID = transactionID;
        
    	// With no helper or no purchase, nothing is consumed and no consumption response is ever
    	// delivered.
    	if (mHelper != null && purchase != null) 
    	{
            mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() 
            {
    			public void onConsumeFinished(Purchase purchase, IabResult result) 
    			{
    				Log.d(TAG, "$$$ mConsumeFinishedListener() Finished. Purchase: " + purchase + ", result: " + result); 	
    				// prePurchaseConsumption and transactionID go back unchanged so the caller can
    				// match the response to its request.
    				CDAndroidNativeCalls.deliverConsumptionResponse(result.getResponse(), purchase.getDeveloperPayload(), purchase.getSku(), purchase,
    					fPrePurchaseConsumption, fTransactionID);
    				
    			}
    		});
    	}
    }
        
    /**
     * Matches SKUs ignoring case and returns the first match, or null if none is owned.
     */
    public Purchase alreadyOwnSKU(String sku)
    {
    	Purchase ret = null;
    	for(Purchase purchase : mOwnedPurchases)
		{
			if (purchase.getSku().compareToIgnoreCase(sku) == 0)
			{
				ret = purchase;
				break;
			}
		}
    	
    	return ret;
    }
    
    /**
     * True only when the purchase was in the owned list and got removed; matching uses
     * Purchase.equals.
     */
    public boolean removePurchaseFromInventory(Purchase purchase)
    {
    	boolean ret = false;
    	if (mOwnedPurchases.contains(purchase))
    	{
    		if (mOwnedPurchases.remove(purchase))
    		{
    			ret = true;
    		}
    	}
    	return ret;
    }
    
    // Constants to send to jni methods
    private static final  int CDGooglePlayIAB_ItemListComplete			   = 10;
    private static final  int CDGooglePlayIAB_RestorePurchasesComplete	   = 12;
    private static final  int CDGooglePlayIAB_PurchaseObject			   = 34;
	
}
