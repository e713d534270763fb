package com.dorralio.mynhl2k17;

import android.util.Log;

public class NoFModBoot extends LifeCycleEvents {

  private static final boolean DEBUG = false;
  private static final String TAG = NoFModBoot.class.getSimpleName();
  
    // Load the native library as soon as we get to this class!
    static {
      // Runs once, on first use of this class. A load failure is logged and recorded in
      // mLibrariesLoaded instead of being thrown.
      try {
          System.loadLibrary("mynhl2k17");
          mLibrariesLoaded = true;
      } catch (UnsatisfiedLinkError e) {
          Log.e(TAG, "Error: " + e.toString());
          Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
          mLibrariesLoaded = false;
      }
    }  
}
