package com.dorralio.mynhl2k17;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.dorralio.mynhl2k17.adcolony.AdColonyGlue;

/**
 * The game activity. It becomes the running game instance, shows the game's view, and creates the
 * purchase, analytics and ad glues that the engine calls, handing its lifecycle on to them.
 */
public class LifeCycleEvents extends CDAndroidJavaUtils {
	private static final boolean DEBUG = false;
	private static final String TAG = LifeCycleEvents.class.getSimpleName();

	// Set by NoFModBoot once it tried to load the engine
	protected static boolean mLibrariesLoaded = false;

	private static LifeCycleEvents mGameInstance = null;
	private View mView = null;

	// The glues the engine calls
	public CDGooglePurchaseGlue mPurchaseGlue = null;
	public CDMixPanelGlue mMixPanelGlue = null;
	public AdColonyGlue mAdColonyGlue = null;

	public static LifeCycleEvents getGameInstance() {
		return mGameInstance;
	}

	// The view the engine draws in and the soft keyboard serves
	public View getCurrentView() {
		return mView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG) Log.d(TAG, "onCreate: libraries loaded = " + mLibrariesLoaded);
		mGameInstance = this;

		mView = new View(this);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);
		setContentView(mView);

		mPurchaseGlue = new CDGooglePurchaseGlue();
		mPurchaseGlue.onCreate(this, savedInstanceState);
		mMixPanelGlue = new CDMixPanelGlue();
		mMixPanelGlue.onCreate(this, savedInstanceState);
		mAdColonyGlue = new AdColonyGlue();
		mAdColonyGlue.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mPurchaseGlue.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPurchaseGlue.onResume();
		mMixPanelGlue.onResume();
		mAdColonyGlue.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMixPanelGlue.onPause();
		mAdColonyGlue.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mPurchaseGlue.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPurchaseGlue.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPurchaseGlue.onActivityResult(this, requestCode, resultCode, data);
	}
}
