package com.dorralio.mynhl2k17;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.SuperPropertyUpdate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Mixpanel client. Every tracking call is silently dropped until startSession has
 * succeeded.
 */
public class CDMixPanelGlue
{
	// Development debug logging flag
	private static final boolean DEBUG = false;
	// Set to the tag to write debug log status to
	private static final String TAG = CDMixPanelGlue.class.getSimpleName();
	
	private Activity activity;
	// Flag if mixpanel is started properly
	private boolean sessionIntegrated = false;
	// Custom dimension list
	private List<String> customDimensionNames = null;
	private List<String> customDimensions = null;
	
	// MixPanel objects
	private MixpanelAPI mMixpanel = null;

	public void onCreate(final Activity activity, final Bundle savedInstanceState) 
	{	
		this.activity = activity;
	}
	
	public void onResume() 
	{
		if (sessionIntegrated)
		{
		}		
	}
	
	public void onPause()
	{
		if (sessionIntegrated)
		{
            mMixpanel.flush();
		}
	}
	
	/**
	 * dimensionIndex does not place the value: entries are appended in call order. Indices
	 * therefore must match that order from 0, e.g. the third call needs index 2.
	 */
	public void addCustomDimension(int dimensionIndex, String dimensionName, String dimensionDefaultValue)
	{
		// Instantiate the custom dimension list if needed
		if (customDimensions == null)
			customDimensions = new ArrayList();
		if (customDimensionNames == null)
			customDimensionNames = new ArrayList();
		// Add the value and name to the list
		customDimensions.add(dimensionDefaultValue);
		customDimensionNames.add(dimensionName);
		// If the analytics object is instantiated, set the dimension
		// Otherwise, it will be done in start session
		if (sessionIntegrated)
			setCustomDimension(dimensionIndex, dimensionDefaultValue);  
	}
	/**
	 * dimensionIndex must be within the list, or set throws. With no dimensions added this returns
	 * before any session check.
	 */
	public void setCustomDimension(final int dimensionIndex, final String dimensionValue)
	{
		// Do nothing if the custom dimension list hasn't been created
		if (customDimensions == null) 
			return;
		// Update dimension at index
		customDimensions.set(dimensionIndex, dimensionValue);
		// Set dimension if the analytics object is created
		if (sessionIntegrated)
		{
			mMixpanel.updateSuperProperties(new SuperPropertyUpdate() 
			{
				   @Override public JSONObject update(JSONObject in)
				   {
					   // The name is looked up by index when Mixpanel runs the update, not when it
					   // is queued.
					   String attributeName = customDimensionNames.get(dimensionIndex);
			           try {
						   in.put(attributeName, dimensionValue);
					   } catch (JSONException e) {
						   Log.e(TAG,"Can't write " + attributeName + " super property", e);
						   e.printStackTrace();
					   }
			           return in;
				   }
				
			 });
		}
	}
	
	public void startSession(final String mixPanelProjectToken)
	{
		activity.runOnUiThread(new Runnable() 
		{  
			public void run() 
			{
				System.gc();
				System.runFinalization();
				System.gc();

        		// Holds the game instance lock while the client is created, so this does not
        		// overlap other code locking that object.
        		synchronized(LifeCycleEvents.getGameInstance())  
        		{
	        		try
	        		{	        			
	        			mMixpanel = MixpanelAPI.getInstance(activity, mixPanelProjectToken);
	        			// Set custom dimension to MixPanel
	        			if (customDimensions != null)
	        			{
	        				// Dimensions added before the session starts are registered here in
	        				// one batch.
	        				JSONObject props = new JSONObject();
	        				for (int i = 0; i < customDimensions.size(); i++)
	        				{
	        					props.put(customDimensionNames.get(i), customDimensions.get(i));    					
	        				}
	        				mMixpanel.registerSuperProperties(props);
	        			} 

	      			  	// Set only if nothing above threw; after a failure every tracking call
	      			  	// stays a no-op.
	      			  	sessionIntegrated = true;
	        		}
	        		catch (Exception ex) 
	        		{
	        			Log.e(TAG, "getInstance() Exception: "+ ex.toString());
	        			ex.printStackTrace();
	        		}
        		}
            }
		});
	}
	
	public void trackEvent(String eventName, Bundle properties)
	{
		if (sessionIntegrated)
		{
			// Add the bundle properties to the event properties
			JSONObject props = null;
			// A null bundle sends the event with null properties.
			if (properties != null)
			{
				props = new JSONObject();
				for (String key: properties.keySet())
				{
					try {
						// Every value is sent as its toString form, so numbers arrive as strings; null stays null.
						Object value = properties.get(key);
						props.put(key, value == null ? JSONObject.NULL : value.toString());
					} catch (JSONException e) {
						Log.e(TAG,"Error setting property\"" + key + "\"",e);
						e.printStackTrace();
					}
				}
			}
			mMixpanel.track(eventName, props);
		}
	}
	
	public void timeEvent(String eventName)
	{
		if (sessionIntegrated)
		{
			mMixpanel.timeEvent(eventName);
		}
	}
	
	public void trackPurchase(double amount, Bundle purchaseBundle)
	{
		if (sessionIntegrated)
		{
			// Add the bundle properties to the charge properties
			JSONObject props = new JSONObject();
			if (purchaseBundle != null)
			{
				for (String key: purchaseBundle.keySet())
				{
					try {
						Object value = purchaseBundle.get(key);
						props.put(key, value == null ? JSONObject.NULL : value.toString());
					} catch (JSONException e) {
						Log.e(TAG,"Error setting property\"" + key + "\"",e);
						e.printStackTrace();
					}
				}
			}
			mMixpanel.getPeople().trackCharge(amount, props);
		}
	}

	public void setPlayerID(String playerID)
	{
		if (sessionIntegrated)
		{
			// Identifies both the event stream and the people profile with the same id.
			mMixpanel.identify(playerID);
			mMixpanel.getPeople().identify(playerID);
		}
	}
	
	public void setProfileString(String attributeName, String attribute)
	{
		if (sessionIntegrated)
		{
			mMixpanel.getPeople().set(attributeName, attribute);			
		}
	}
	
	public void setProfileValue(String attributeName, long attribute)
	{
		if (sessionIntegrated)
		{
			mMixpanel.getPeople().set(attributeName, attribute);			
		}
	}
}
