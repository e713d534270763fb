/*
 * A SurfaceTexture that listens for its own frames and hands itself to native code each time a new
 * frame is available.
 */
package com.dorralio.mynhl2k17;

import android.graphics.SurfaceTexture;

public class CDSurfaceTexture extends SurfaceTexture implements
	SurfaceTexture.OnFrameAvailableListener {
	private static final boolean DEBUG = false;
	private static final String TAG = CDSurfaceTexture.class.getSimpleName();

	public CDSurfaceTexture(int texName) {
		super(texName);
		// Registering in the constructor means each instance reports frames with no extra setup
		// call.
		setOnFrameAvailableListener(this);
	}
	 
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		// Pass the available frame on to native code
		CDAndroidNativeCalls.deliverObject(58,surfaceTexture);	
	}
}
