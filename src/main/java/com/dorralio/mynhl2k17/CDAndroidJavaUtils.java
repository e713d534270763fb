/*
 * Bridges native game code to Android services from inside a FragmentActivity: native callers
 * reach the public methods through JNI, and results go back through CDAndroidNativeCalls. HTTP
 * requests run as AsyncTasks that share one process-wide HTTPS socket factory state. System values
 * are chosen by integer index, and UI work is posted with runOnUiThread. Text is rendered into
 * pixel arrays through a cached typeface map, and local notifications are AlarmManager broadcasts
 * whose IDs are kept in shared preferences. The notification list must be read with
 * parseAlarmNotificationIDs before it is changed and written back with commitAlarmNotificationIDs
 * after, and the accelerometer does nothing until createAccelerometerInstance has run.
 */
package com.dorralio.mynhl2k17;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CDAndroidJavaUtils extends FragmentActivity  implements SensorEventListener {

	/**
	 * Log tag used by every Log call in this class, taken from the simple class name.
	 */
	private static final String TAG = CDAndroidJavaUtils.class.getSimpleName();
	private static final boolean DEBUG = false;

	protected Activity mCachedActivity = null;
	
	// for getting / storing "floating" unique ID
	private String uniqueID = null;
	
	// dealing with notifications
	private ArrayList<Integer> mNotificationIDs = null;

	//
	// Used only when a request explicitly asks to ignore invalid certificates.
	// Checks the host name with the platform's default verifier.
	//
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		// The per-connection verifier simply hands the check to the platform default verifier, so
		// installing it changes which object runs the check but not the outcome for the current
		// default.
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	/**
	 * First trust manager from the default TrustManagerFactory, filled in lazily by
	 * SetUpIgnoringSocketFactory. Both HTTP tasks treat null as "setup has not run yet", so setup
	 * is retried on each secure request until the factory step succeeds.
	 */
	private X509TrustManager mOrigTrustManager = null;
	/**
	 * Records which socket factory this class last installed as the process-wide
	 * HttpsURLConnection default. Tasks swap the default only when a request's IGNORE_INVALID_CERT
	 * bit differs from this flag, and the flag is shared by all running tasks.
	 */
	private boolean mLastTrustManagerWasIgnorer = false;	
	/**
	 * The default SSL socket factory captured during setup, before any swap, so it can be restored
	 * when a later request leaves IGNORE_INVALID_CERT unset.
	 */
	private SSLSocketFactory mPreviousSocketFactory = null;
	/**
	 * Socket factory built from the wrapping trust manager. It stays null when the SSLContext step
	 * of setup fails.
	 */
	private SSLSocketFactory mIgnoringSocketFactory = null;
		
	/**
	 * Created on the UI thread by showProgressDialog and set back to null by hideProgressDialog.
	 * Between a show call and the posted Runnable running, it is still null.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Progress added by bumpProgressDialog while mProgressDialog was still null. It is replayed on
	 * the next bump after the dialog exists and is reset to zero by showProgressDialog.
	 */
	private int mMissedProgressBumps = 0;
	
	// Keeps track of what fonts are created with what IDs
	private HashMap<Integer, Typeface> mFontMap = null;
	
	/**
	 * Fixed charset used by NewStringUTF8 to decode byte arrays from native code.
	 */
	private final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	
	//
	// This is used by controlSoftKeyboard()
	//
	private final SoftKeyboardResult mKeyboardResultRecv = new SoftKeyboardResult();
	
	//
	// Member variables for sending data to native code via JNI
	//
	public final int ANDROID_INT_ROTATION = 1;
	public final int ANDROID_INT_STATUS_BAR_TOP = 2;
	public final int ANDROID_INT_TITLE_BAR_TOP = 3;
	public final int ANDROID_INT_PADDING_TOP = 4;
	public final int ANDROID_INT_DISPLAY_WIDTH = 5;
	public final int ANDROID_INT_DISPLAY_HEIGHT = 6;
	public final int ANDROID_INT_NUM_CPU_CORES = 7;
	public final int ANDROID_INT_RAM_AVAILABLE = 8;
	public final int ANDROID_INT_VERSION_CODE = 9;
	public final int ANDROID_INT_SDK_VERSION = 10;
	public final int ANDROID_INT_FACEBOOK_VERSION = 11;
	
	/**
	 * Each index family (INT, LONG, STR, BOOL, FLOAT) starts its own count at 1 and only means
	 * something to its matching getSystem* method. For example, ANDROID_INT_ROTATION,
	 * ANDROID_LONG_DOWNLOAD_CACHE_SIZE and ANDROID_STR_INTERNAL_PATH all equal 1.
	 */
	public final int ANDROID_LONG_DOWNLOAD_CACHE_SIZE = 1;
	
	public final int ANDROID_STR_INTERNAL_PATH = 1;
	public final int ANDROID_STR_EXTERNAL_PATH = 2;
	public final int ANDROID_STR_MODEL = 3;
	public final int ANDROID_STR_PRODUCT = 4;
	public final int ANDROID_STR_MANUFACTURER = 5;
	public final int ANDROID_STR_ANDROID_ID = 6;
	public final int ANDROID_STR_LANGAUGE = 7;
	public final int ANDROID_STR_COUNTRY = 8;
	public final int ANDROID_STR_APP_VERSION = 9;
	public final int ANDROID_STR_DOWNLOADS_DIR = 10;
	public final int ANDROID_STR_RANDOM_UUID = 11;
	public final int ANDROID_STR_PACKAGE_NAME = 12;
	public final int ANDROID_STR_APK_KEY_HASH = 13;
	public final int ANDROID_STR_OS_VERSION = 14;
	public final int ANDROID_STR_OS_CODENAME = 15;
	public final int ANDROID_STR_BRAND = 16;
	public final int ANDROID_STR_CPU_ABI = 17;
	public final int ANDROID_STR_CPU_ABI2 = 18;
	public final int ANDROID_STR_DISPLAY = 19;
	public final int ANDROID_STR_KEYBOARD = 20;
	public final int ANDROID_STR_INSTALLER = 21;
	public final int ANDROID_STR_LANGUAGE_SCRIPT = 22;
	
	/**
	 * Name of the private SharedPreferences file that holds the first-run marker.
	 */
	private final String PREF_PRIVATE_ID = "CD_PRIVATE_PREFS";
	/**
	 * Key whose presence alone marks that the first-run query has already been answered; the
	 * stored boolean value is never read.
	 */
	private final String PREF_FIRST_RUN = "FIRST_RUN";
	
	/**
	 * Indices for getSystemBool. ANDROID_BOOL_IS_FIRST_RUN has a side effect: it writes the
	 * first-run marker.
	 */
	public final int ANDROID_BOOL_EXT_STORAGE_AVAIL = 1;
	public final int ANDROID_BOOL_EXT_STORAGE_WRITABLE = 2;
	public final int ANDROID_BOOL_NETWORK_AVAIL = 3;
	public final int ANDROID_BOOL_IS_FINISHING = 4;
	public final int ANDROID_BOOL_IS_DEBUGGABLE = 5;
	public final int ANDROID_BOOL_IS_FIRST_RUN = 6;
	
	/**
	 * Indices for getSystemFloat, both read from the default display metrics.
	 */
	public final int ANDROID_FLOAT_XDPI = 1;
	public final int ANDROID_FLOAT_YDPI = 2;
	
	/**
	 * This string serves both as the SharedPreferences file name and as the single key inside it
	 * that holds the serialized notification IDs.
	 */
	private final String PREF_ALARM_NOTIFICATIONS = "CD_ALARMS";
		
	/**
	 * Empty hook; a subclass may override it to dump bytes while debugging.
	 */
	protected void DumpHex(byte[] data, int dataSize) {}
	
	/**
	 * Builds trust managers from the platform default key store, records the current default
	 * socket factory, and wraps the first trust manager in an X509TrustManager that forwards every
	 * call to it. From the wrapper it builds a TLS context. If the factory step fails,
	 * wrappedTrustManagers stays null, and SSLContext.init with null trust managers falls back to
	 * the installed defaults. Errors are only logged, so callers must cope with the fields staying
	 * null.
	 */
	private void SetUpIgnoringSocketFactory() {
		TrustManagerFactory tmf = null;
		
		try {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Passing a null KeyStore makes the factory load the system's default certificate
			// store.
			tmf.init((KeyStore)null);
		} catch (Exception e) {
			Log.e(TAG, "Error in SetUpIgnoringSocketFactory");
	        Log.e(TAG, "Error: " + e.toString());
	        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
		
		TrustManager[] wrappedTrustManagers = null;
		
		if (tmf != null) {

			TrustManager[] trustManagers = tmf.getTrustManagers();
			// Only index 0 is kept, and it is cast to X509TrustManager; the wrapper below routes
			// every check through this single object.
			mOrigTrustManager = (X509TrustManager) trustManagers[0];
			// Captured before either task installs the wrapping factory, so this is the value
			// later restored as the default.
			mPreviousSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			wrappedTrustManagers = new TrustManager[] { 
				new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return mOrigTrustManager.getAcceptedIssuers();
					}

					public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						mOrigTrustManager.checkClientTrusted(certs, authType);
					}

					// Server chains are checked by the original trust manager, so a chain that
					// manager rejects still throws CertificateException through the wrapper.
					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						mOrigTrustManager.checkServerTrusted(certs, authType);
					}
				} 
			};
		}
		SSLContext sc = null;
		try {
			// "TLS" asks the provider for a TLS context. Key managers and the random source are
			// left null, so the provider defaults apply.
			sc = SSLContext.getInstance("TLS");
			sc.init(null, wrappedTrustManagers, null);
		} catch (Exception e) {
			Log.e(TAG, "Error in SetUpIgnoringSocketFactory");
	        Log.e(TAG, "Error: " + e.toString());
	        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
		
		if (sc != null) {
			// Only a successfully built context replaces the factory; otherwise
			// mIgnoringSocketFactory keeps its previous value.
			mIgnoringSocketFactory = sc.getSocketFactory();
		}
	}
	
	/**
	 * Builds a URL from scheme, host, optional port and path, and wraps it with the headers,
	 * method and option bits in HTTPParameters. It then starts a ProcessHTTPPostTask from the UI
	 * thread. The task is not registered with setHTTPProcessInstance, so cancelHTTPProcess cannot
	 * reach it. Native code gets exactly one deliverHTTPResults call when it finishes.
	 */
	public void postHTTPContent(long userPtr, String strURL, String fileName, int port, boolean useSecure, byte[] data, String headers, String requestMethod, long options) {
		try {
			String protocol;
			if (useSecure) {
				protocol = "https";
			} else {
				protocol = "http";
			}
		
			// URL's file argument is appended right after host and port, so a missing leading
			// slash is added: "scores" becomes "/scores". An empty path is left empty.
			if (fileName.length() > 0 && fileName.charAt(0) != '/') {
				fileName = "/" + fileName;
			}
			
			URL url;
			// A port of 0 selects the constructor without a port, so the URL uses the scheme's
			// default port.
			if (port == 0) {
				url = new URL(protocol, strURL, fileName);
			} else {
				url = new URL(protocol, strURL, port, fileName);
			}
			final HTTPParameters params = new HTTPParameters(url, headers, requestMethod, options);			
			
		    // kick off the async task
			final long cdUserPtr = userPtr;
			final boolean bSecure = useSecure;
			final byte[] cdData = data;
		    // AsyncTask.execute must be called on the main thread, so task creation is posted
		    // there instead of happening on the JNI calling thread.
		    runOnUiThread(new Runnable() {
			    public void run() {
			    	try {
			    		new ProcessHTTPPostTask(cdUserPtr, bSecure, cdData).execute(params);
			    	} catch (Exception e) {
				        Log.e(TAG, "Error attempting ProcessHTTPPostTask()" + e.toString());
				        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
			    	}
			    	
			    }
			});
		} catch (Exception e) {
			Log.e(TAG, "Error in postHTTPContent()" + e.toString());
	        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
	}     
	
	/**
	 * Same URL construction as postHTTPContent, but starts a ProcessHTTPGetTask. Body chunks
	 * stream back to native code while they arrive, followed by one final callback. The task
	 * object is handed to native code before it starts, so it can later be passed back to
	 * cancelHTTPProcess.
	 */
	public void getHTTPContent(long userPtr, String strURL, String fileName, int port, boolean useSecure, String headers, String requestMethod, long options) {
		try {
			String protocol;
			if (useSecure) {
				protocol = "https";
			} else {
				protocol = "http";
			}
		
			if (fileName.length() > 0 && fileName.charAt(0) != '/') {
				fileName = "/" + fileName;
			}

			URL url;
			if (port == 0) {
				url = new URL(protocol, strURL, fileName);
			} else {
				url = new URL(protocol, strURL, port, fileName);
			}

			final HTTPParameters params = new HTTPParameters(url, headers, requestMethod, options);			

		    // kick off the async task
			final long cdUserPtr = userPtr;
			final boolean bSecure = useSecure;
		    runOnUiThread(new Runnable() {
			    public void run() {
			    	try {
			    		ProcessHTTPGetTask task = new ProcessHTTPGetTask(cdUserPtr, bSecure);
		    			
		    			// The task is registered before execute so that a cancel can reach it even
		    			// before doInBackground begins. The registration is cleared again in
		    			// onPostExecute or onCancelled.
		    			CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, task);
		    			task.execute(params);
			    	} catch (Exception e) {
				        Log.e(TAG, "Error attempting ProcessHTTPGetTask()" + e.toString());
				        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
			    	}
			    	
			    }
			});
		} catch (Exception e) {
			// Same handling as the outer catch in postHTTPContent: the error is only logged and no
			// result is delivered.
			Log.e(TAG, "Error in postHTTPContent()" + e.toString());
	        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
		}
	}

	/**
	 * Expects the object that getHTTPContent registered through setHTTPProcessInstance and casts
	 * it to ProcessHTTPGetTask. A null handle is ignored. mayInterrupt is passed straight to
	 * AsyncTask.cancel, which decides whether the worker thread is interrupted.
	 */
	public void cancelHTTPProcess(Object process, boolean mayInterrupt) {
		if (process != null) {
			ProcessHTTPGetTask task = (ProcessHTTPGetTask)process;
			task.cancel(mayInterrupt);
		}
	}
	
	/**
	 * Sends the whole body as one fixed-length write and reads the full response into memory.
	 * doInBackground returns the response body; the status, message, headers and content type are
	 * kept in fields. onPostExecute, on the main thread, makes the single deliverHTTPResults call.
	 */
	private class ProcessHTTPPostTask extends AsyncTask<HTTPParameters, Integer, byte[]> {
		private long cdUserPtr;
		private boolean useSecure;
		private String contentType;
		private byte[] cdBody;
		/**
		 * Response headers flattened as "Name:v1,v2" entries joined by CRLF. It stays null when
		 * the connection reports no header map.
		 */
		private String responseHeader = null;
		/**
		 * Holds an HTTP status, a 408 or 404 produced from an exception, or one of the 1000+ codes
		 * this class assigns to failures.
		 */
		private int responseCode;
		private String responseMessage;
		
		private final static String charset = "UTF-8";
		
		private ProcessHTTPPostTask() {}
		
		public ProcessHTTPPostTask(long userPtr, boolean bSecure, byte[] body) {
			cdUserPtr = userPtr;
			useSecure = bSecure;
			cdBody = body;
		}
		
	    /**
	     * The URL, method, headers and options come from parameters[0]; any further elements are
	     * ignored. Every exception is caught and turned into a response code, so onPostExecute
	     * always runs with some status.
	     */
	    protected byte[] doInBackground(HTTPParameters... parameters) {
	    	HttpURLConnection connection = null;
	    	byte[] returnBuffer = null;	        

	    	// 1000 is a marker meaning "no status read from the server yet". The catch block tests
	    	// for it to decide whether to ask the connection for a status, and it is replaced by
	    	// 1001 if nothing more specific is found.
	    	responseCode = 1000;
	    	responseMessage = "";
	    	contentType = null;
	        try {
	            // On the secure path, setup runs lazily and the default factory is swapped only
	            // when the request's IGNORE_INVALID_CERT bit disagrees with
	            // mLastTrustManagerWasIgnorer. Because the default is process-wide, a swap affects
	            // every HttpsURLConnection opened afterwards, including those of tasks running at
	            // the same time.
	            if (useSecure) {
	            	if (mOrigTrustManager == null) {
	            		SetUpIgnoringSocketFactory();
	            	}
	        		// Worked case: a first request with the bit set installs
	        		// mIgnoringSocketFactory and sets the flag. A second request without the bit
	        		// restores mPreviousSocketFactory and clears it. Two flagged requests in a row
	        		// cause only one swap.
	        		if (!mLastTrustManagerWasIgnorer && (parameters[0].getOptions() & HTTPParameters.IGNORE_INVALID_CERT) != 0) {
	        			HttpsURLConnection.setDefaultSSLSocketFactory(mIgnoringSocketFactory);
	        			mLastTrustManagerWasIgnorer = true;
	        		} else if (mLastTrustManagerWasIgnorer && (parameters[0].getOptions() & HTTPParameters.IGNORE_INVALID_CERT) == 0) {
	        			HttpsURLConnection.setDefaultSSLSocketFactory(mPreviousSocketFactory);
	        			mLastTrustManagerWasIgnorer = false;
	        		}
	            	HttpsURLConnection secureConnection = (HttpsURLConnection)parameters[0].getURL().openConnection();
		            connection = secureConnection;
		    		// The per-connection hostname verifier is attached only while the wrapping
		    		// factory is the installed default.
		    		if (mLastTrustManagerWasIgnorer) {
		    			secureConnection.setHostnameVerifier(DO_NOT_VERIFY);
		    		}
	            } else {
	            	connection = (HttpURLConnection)parameters[0].getURL().openConnection();
	            }
	            
	            connection.setInstanceFollowRedirects(true);
	            // 30-second connect and read limits. An expiry throws SocketTimeoutException,
	            // which is an InterruptedIOException and becomes 408 in the catch block.
	            connection.setConnectTimeout(30000);
	            connection.setReadTimeout(30000);
	            // The response cache is bypassed so every POST goes to the network.
	            connection.setUseCaches(false);
	            // Enables the request body so getOutputStream below can be used.
	            connection.setDoOutput(true);
	            connection.setRequestMethod(parameters[0].getRequestMethod());
	            // The body is streamed with a Content-Length equal to cdBody.length, so exactly
	            // that many bytes must be written. A null body throws here; since
	            // NullPointerException matches none of the tests below, it is reported as 1001.
	            connection.setFixedLengthStreamingMode(cdBody.length);

	            // include the user defined headers
	            HashMap<String, String> allHeaders = parameters[0].parseHeaders();
	            // Sends every header produced by parseHeaders, including the defaults it fills in
	            // for names the caller left out.
	            for (Map.Entry<String, String> entry : allHeaders.entrySet()) {
	                connection.setRequestProperty(entry.getKey(), entry.getValue());
	            }
							
	            // write the body to the outputstream as a chunk of bytes
                OutputStream outputStream = connection.getOutputStream();
				
				// The body is written in a single call, then flushed and closed, which completes
				// the request before the response is read.
				DataOutputStream output = new DataOutputStream(outputStream);
				output.write(cdBody, 0, cdBody.length);
				output.flush();
				output.close();

	            // read the incoming data
	            byte buffer[]	= new byte[2048];
	            int bytesRead	= 0;
	            InputStream is;
	            
	            // Reading the status here also records it, so a later failure does not trigger
	            // status recovery in the catch block.
	            responseCode = connection.getResponseCode();
	            responseMessage = connection.getResponseMessage();
	            
	            // Only a status of exactly 200 reads the normal stream; every other status reads
	            // the error stream. When getErrorStream returns null, the delivered body is null.
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	            	is = connection.getInputStream();
	            } else {
	            	is = connection.getErrorStream();
	            }
	            
	            if (is != null) {
		            BufferedInputStream bis = new BufferedInputStream(is);
		            ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     
		            // Copies in 2048-byte reads until read returns -1 (end of stream) or 0.
		            while ((bytesRead = bis.read(buffer)) > 0) {
		                baos.write(buffer, 0, bytesRead);
		            }   
		            baos.close();
		            returnBuffer = baos.toByteArray();      	
	            } else {
		            Log.e(TAG, "Error in ProcessHTTPPostTask.doInBackground(): InputStream == null");
	            }

	            // Grab the content-type and the response headers
	            contentType = connection.getHeaderField("Content-type"); 
                // Each header becomes "Name:" plus its values joined by commas, and entries are
                // separated by CRLF. For example, two Set-Cookie values a and b add
                // "Set-Cookie:a,b".
                Map<String, List<String>> map = connection.getHeaderFields();
                if(map != null) {
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    	
                    	if (responseHeader == null) {
    	            		responseHeader = entry.getKey() + ":";
    	            	} else {
    	            		responseHeader += "\r\n" + entry.getKey() + ":";
    	            	}
                    	
                    	boolean firstValue = true;
                    	for (String str : entry.getValue()) { 
                    		if (!firstValue) {
                    			responseHeader += ",";
                    		}
                    		responseHeader += str;
                    		firstValue = false;
                    	}
                    }
                }

                connection.disconnect();
	        } catch (Exception e) {
	        	// Stays -1 unless the failure happened before the status was read and the
	        	// connection can still report one.
	        	int recoveredResponseCode = -1;
	        	// Status recovery is tried only when responseCode still holds the 1000 marker; any
	        	// error from the connection during recovery is swallowed.
	        	if (connection != null && responseCode == 1000) {
		        	try {
						recoveredResponseCode = connection.getResponseCode();
						responseMessage = connection.getResponseMessage();
					} catch (Exception ex) {
					}
	        	}
	        	
	        	// A timeout is reported as 408 and a missing resource as 404; all other failures
	        	// fall through to the more detailed tests below.
	        	if (e instanceof InterruptedIOException) {
        			responseCode = 408;
        			Log.e(TAG, "ProcessHTTPPostTask timed out accessing: " + parameters[0].getURL());
	        	} else if(e instanceof FileNotFoundException){
			        Log.e(TAG, "ProcessHTTPPostTask URL not found accessing: " + parameters[0].getURL());
        			responseCode = 404;
	            } else {
	            	// Other possible errors:
		            Log.e(TAG, "Error in ProcessHTTPPostTask accessing: " + parameters[0].getURL());
	            	// These tests are not chained with else, so for a subclass the last matching
	            	// test wins. SSLHandshakeException is also an SSLException and ends as 1010
	            	// rather than 1009, and ConnectException is a SocketException and ends as 1016
	            	// rather than 1014. New tests for subclasses must come after their superclass.
	            	if (e instanceof HttpRetryException) {
        				responseCode = 1005;
	            	}
	            	if (e instanceof MalformedURLException) {
        				responseCode = 1006;
	            	}
	            	if (e instanceof ProtocolException) {
        				responseCode = 1008;
	            	}
	            	if (e instanceof SSLException) {
        				responseCode = 1009;
	            	}
	            	if (e instanceof SSLHandshakeException) {
        				responseCode = 1010;
	            	}
	            	if (e instanceof SSLKeyException) {
        				responseCode = 1011;
	            	}
	            	if (e instanceof SSLPeerUnverifiedException) {
        				responseCode = 1012;
	            	}
	            	if (e instanceof SSLProtocolException) {
        				responseCode = 1013;
	            	}
	            	if (e instanceof SocketException) {
        				responseCode = 1014;
	            	}
	            	if (e instanceof BindException) {
        				responseCode = 1015;
	            	}
	            	if (e instanceof ConnectException) {
        				responseCode = 1016;
	            	}
	            	if (e instanceof NoRouteToHostException) {
        				responseCode = 1017;
	            	}
	            	if (e instanceof PortUnreachableException) {
        				responseCode = 1018;
	            	}
	            	if (e instanceof UnknownHostException) {
        				responseCode = 1019;
	            	}
	            	if (e instanceof UnknownServiceException) {
        				responseCode = 1020;
	            	}
	            	if (e instanceof ZipException) {
        				responseCode = 1021;
	            	}
	            	
					// When no test matched and no status was read, the 1000 marker becomes 1001,
					// so the marker never reaches native code. If a status had already been read,
					// that status stays unless a test above replaced it.
					if (responseCode == 1000) {
						responseCode = 1001;
					}

		        	// A recovered status above 299 overrides the exception-based code. For
		        	// example, a server that answered 500 before the failure yields 500 instead of
		        	// 1001.
		        	if (recoveredResponseCode > 299) {
	        			responseCode = recoveredResponseCode;
	        		}
	        		
		            Log.e(TAG, "Error: " + e.toString() + " responseCode = " + responseCode + " responseMessage = \"" + responseMessage + "\"");
			        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
			        
			        // Header fields are logged for diagnosis only and are not delivered in this
			        // path.
			        if (connection != null) {
			        	try {
		                    Map<String, List<String>> map = connection.getHeaderFields();
		                    if(map != null) {
					        	Log.e(TAG, "  Response header fields:");
			                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			                    	Log.e(TAG, "    " + entry.toString());
			                    }
		                    }
			        	} catch (Exception ex) {
			        		Log.e(TAG, "  Headers unknown");
			        	}
			        }
	        	}
	        	
	        } finally {
	    		// Always disconnects, whether the request succeeded or threw.
	    		if (connection != null) {
	    			connection.disconnect();
	    		}
	        }
	        
	        // Null when the request failed or when the chosen stream was null.
	        return returnBuffer;
	    }

	    protected void onProgressUpdate(Integer... progress) {
	    	
	    }

	    /**
	     * Runs on the main thread and is the only delivery for a POST: the body, the status or
	     * error code, and the header and content-type strings gathered in doInBackground.
	     */
	    protected void onPostExecute(byte[] result) {
	    	CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, result, responseCode, responseMessage, responseHeader, contentType);
	    }
	}  
	
	/**
	 * Streams the response body to native code chunk by chunk from the worker thread, each chunk
	 * tagged with code 199. After that, onPostExecute sends one final call with null data and the
	 * real status, headers and content type. If the task is cancelled, onCancelled replaces
	 * onPostExecute and the final call is never made.
	 */
	private class ProcessHTTPGetTask extends AsyncTask<HTTPParameters, Integer, Boolean> {
		private long cdUserPtr;
		private boolean useSecure;
		private String contentType;
		private String responseHeader = null;
		private int responseCode;
		private String responseMessage;
		
		/**
		 * Set true only after the read loop ends without an exception.
		 */
		private boolean successfulRequest;
		
		private ProcessHTTPGetTask() {}
				
		public ProcessHTTPGetTask(long userPtr, boolean bSecure) {
			cdUserPtr = userPtr;
			useSecure = bSecure;
			successfulRequest = false;
		}
		
		@Override
		protected Boolean doInBackground(HTTPParameters... parameters) {
			HttpURLConnection connection = null;
			
			// Same "no status read yet" marker as in the POST task, tested in the catch block.
			responseCode = 1000;
			contentType = null;
			try {
	            // Same lazy setup and conditional swap of the process-wide socket factory as in
	            // ProcessHTTPPostTask.doInBackground.
	            if (useSecure) {
	            	if (mOrigTrustManager == null) {
	            		SetUpIgnoringSocketFactory();
	            	}
	        		if (!mLastTrustManagerWasIgnorer && (parameters[0].getOptions() & HTTPParameters.IGNORE_INVALID_CERT) != 0) {
	        			HttpsURLConnection.setDefaultSSLSocketFactory(mIgnoringSocketFactory);
	        			mLastTrustManagerWasIgnorer = true;
	        		} else if (mLastTrustManagerWasIgnorer && (parameters[0].getOptions() & HTTPParameters.IGNORE_INVALID_CERT) == 0) {
	        			HttpsURLConnection.setDefaultSSLSocketFactory(mPreviousSocketFactory);
	        			mLastTrustManagerWasIgnorer = false;
	        		}
	            	HttpsURLConnection secureConnection = (HttpsURLConnection)parameters[0].getURL().openConnection();
		            	connection = secureConnection;
		    		if (mLastTrustManagerWasIgnorer) {
		    			secureConnection.setHostnameVerifier(DO_NOT_VERIFY);
		    		}
	            } else {
	            	connection = (HttpURLConnection)parameters[0].getURL().openConnection();
	            }
	            
	            // connection stuff
	            connection.setInstanceFollowRedirects(true);
	            // Same 30-second connect and read limits as the POST task; an expiry maps to 408.
	            connection.setConnectTimeout(30000);
	            connection.setReadTimeout(30000);
	            connection.setRequestMethod(parameters[0].getRequestMethod());
	            connection.setChunkedStreamingMode(2048);

	            // include the user defined headers
	            HashMap<String, String> allHeaders = parameters[0].parseHeaders();
	            for (Map.Entry<String, String> entry : allHeaders.entrySet()) {
	                connection.setRequestProperty(entry.getKey(), entry.getValue());
	            }
	            
	            // read the incoming data
	            byte buffer[]	= new byte[2048];
	            int bytesRead	= 0;
	            
	            // The stream is opened before the status is read. For statuses of 400 and up,
	            // getInputStream throws (FileNotFoundException for 404), so the error path reaches
	            // the catch block with responseCode still at 1000.
	            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
				
				responseCode		= connection.getResponseCode();
				responseMessage		= connection.getResponseMessage();
	            
                // The header string is built before the body is read but is delivered only in the
                // final onPostExecute call, not with the chunks.
                Map<String, List<String>> map = connection.getHeaderFields();
                if(map != null) {
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    	if (responseHeader == null) {
    	            		responseHeader = entry.getKey() + ":";
    	            	} else {
    	            		responseHeader += "\r\n" + entry.getKey() + ":";
    	            	}
                    	
                    	boolean firstValue = true;
                    	for (String str : entry.getValue()) { 
                    		if (!firstValue) {
                    			responseHeader += ",";
                    		}
                    		responseHeader += str;
                    		firstValue = false;
                    	}
                    }
                }
	            
	            // Grab the content-type header
	            contentType = connection.getHeaderField("Content-type");            
	            
	            // don't do anything for HEAD requests
	            if (!parameters[0].getRequestMethod().equalsIgnoreCase("HEAD")) {
		            // Reads 2048 bytes at a time until read returns -1 or 0, checking for
		            // cancellation before each chunk is delivered. HEAD requests skip the loop
		            // entirely.
		            while ((bytesRead = bis.read(buffer)) > 0) {
		            	// After cancel(), AsyncTask calls onCancelled instead of onPostExecute, and
		            	// no final callback follows. The native registration is cleared there too.
		            	if (isCancelled()) {
							responseCode = 400;
				    		CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, null);
			            	break;
		            	}
		            	
		            	// each chunk is delivered to native code as it arrives
		            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
		                // Each chunk is copied into a fresh array of exactly bytesRead bytes
		                // because buffer is reused by the next read; native code receives only the
		                // valid bytes.
		                baos.write(buffer, 0, bytesRead);
		                
		                baos.close();
		                byte[] returnBuffer = baos.toByteArray();
				    	// Code 199 marks partial data and the header string is null. This call
				    	// runs on the worker thread, unlike the final delivery in onPostExecute.
				    	CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, returnBuffer, 199, responseMessage, null, contentType);
		            }
	            }
	            
				connection.disconnect();	            
				successfulRequest = true;
			} catch (Exception e) {
				// Same status recovery as the POST task. Here it matters for error statuses: a 500
				// makes getInputStream throw a plain IOException, no test matches (1001), and the
				// recovered 500 then replaces it.
				int recoveredResponseCode = -1;
				
	        	if (connection != null && responseCode == 1000) {
		        	try {
						recoveredResponseCode = connection.getResponseCode();
						responseMessage = connection.getResponseMessage();
					} catch (Exception ex) {
					}
	        	}
	        	
	        	// A FileNotFoundException (such as from a 404 response) is reported as 404
	        	// directly, without the recovery override used in the else branch.
	        	if (e instanceof InterruptedIOException) {
        			responseCode = 408;
        			Log.e(TAG, "ProcessHTTPGetTask timed out accessing: " + parameters[0].getURL());
	        	} else if(e instanceof FileNotFoundException){
	        		responseCode = 404;
			        Log.e(TAG, "ProcessHTTPGetTask URL not found accessing: " + parameters[0].getURL());
	            } else {
	            	// Other possible errors:
		            Log.e(TAG, "Error in ProcessHTTPGetTask accessing: " + parameters[0].getURL());
	            	// Same subclass-last ordering as in the POST task; the last matching test sets
	            	// the code.
	            	if (e instanceof HttpRetryException) {
        				responseCode = 1005;
	            	}
	            	if (e instanceof MalformedURLException) {
        				responseCode = 1006;
	            	}
	            	if (e instanceof ProtocolException) {
        				responseCode = 1008;
	            	}
	            	if (e instanceof SSLException) {
        				responseCode = 1009;
	            	}
	            	if (e instanceof SSLHandshakeException) {
        				responseCode = 1010;
	            	}
	            	if (e instanceof SSLKeyException) {
        				responseCode = 1011;
	            	}
	            	if (e instanceof SSLPeerUnverifiedException) {
        				responseCode = 1012;
	            	}
	            	if (e instanceof SSLProtocolException) {
        				responseCode = 1013;
	            	}
	            	if (e instanceof SocketException) {
        				responseCode = 1014;
	            	}
	            	if (e instanceof BindException) {
        				responseCode = 1015;
	            	}
	            	if (e instanceof ConnectException) {
        				responseCode = 1016;
	            	}
	            	if (e instanceof NoRouteToHostException) {
        				responseCode = 1017;
	            	}
	            	if (e instanceof PortUnreachableException) {
        				responseCode = 1018;
	            	}
	            	if (e instanceof UnknownHostException) {
        				responseCode = 1019;
	            	}
	            	if (e instanceof UnknownServiceException) {
        				responseCode = 1020;
	            	}
	            	if (e instanceof ZipException) {
        				responseCode = 1021;
	            	}
					if (responseCode == 1000) {
						responseCode = 1001;
					}

		        	// Only statuses above 299 replace the exception-based code; for example, a
		        	// recovered 503 wins over 1014.
		        	if (recoveredResponseCode > 299) {
	    				responseCode = recoveredResponseCode;
		        	}
	        		
		            Log.e(TAG, "Error: " + e.toString() + " responseCode = " + responseCode + " responseMessage = \"" + responseMessage + "\"");
			        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
			        
			        if (connection != null) {
			        	try {
		                    Map<String, List<String>> map = connection.getHeaderFields();
		                    if(map != null) {
					        	Log.e(TAG, "  Response header fields:");
			                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			                    	Log.e(TAG, "    " + entry.toString());
			                    }
		                    }
			        	} catch (Exception ex) {
			        		Log.e(TAG, "  Headers unknown");
			        	}
			        }
	        	}

			} finally {
				// Disconnect again in every case, including after an exception.
				if (connection != null) {
					connection.disconnect();
				}
			}
			
			return successfulRequest;
		}

		protected void onProgressUpdate(Integer... progress) {
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The native registration is cleared before the final result is delivered, so native
			// code no longer holds this task when it sees the end of the request.
			CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, null);
	    	// Final call with null data. This is the only delivery that carries responseHeader
	    	// and, on failure, the error code.
	    	CDAndroidNativeCalls.deliverHTTPResults(cdUserPtr, null, responseCode, responseMessage, responseHeader, contentType);
		}

		/**
		 * Runs on the main thread instead of onPostExecute after cancel(), wherever the cancel
		 * landed. Only the native handle is cleared; no final callback follows.
		 */
		@Override
		protected void onCancelled(Boolean result) {
			CDAndroidNativeCalls.setHTTPProcessInstance(cdUserPtr, null);
		}
	}
	
	/**
	 * Holds a request's URL, method, raw header text and option bits. parseHeaders turns the
	 * header text into a map and fills in defaults. It rebuilds the map on every call and may
	 * permanently add the ACCEPT_* bits to options.
	 */
	private class HTTPParameters {
		
		// Option Flags
		public static final long NO_COOKIES							= 0x2;
		/**
		 * Option bits are combined into one long and tested individually with &.
		 * IGNORE_INVALID_CERT is read by both HTTP tasks to choose the default socket factory.
		 */
		public static final long IGNORE_INVALID_CERT				= 0x4;
		/**
		 * The four ACCEPT_* bits choose which media types go into the default Accept header; when
		 * none is set, all four are used.
		 */
		public static final long ACCEPT_JSON						= 0x8;
		public static final long ACCEPT_IMAGE						= 0x10;
		public static final long ACCEPT_OCTET_STREAM				= 0x20;
		public static final long ACCEPT_TEXT						= 0x40;
		/**
		 * Adds "Accept-Encoding: gzip" only when this bit is set and the caller did not supply its
		 * own Accept-Encoding.
		 */
		public static final long ENABLE_GZIP						= 0x80;
		
		private URL url;
		private String headers;
		/**
		 * Replaced by a fresh map on each parseHeaders call, so repeated calls do not accumulate
		 * entries.
		 */
		private HashMap<String, String> headerMap;
		private String requestMethod;
		private long options;
		
		private HTTPParameters() {}
		
		public HTTPParameters(URL argURL, String argHeaders, String argRequestMethod, long argOptions) {
			this.url = argURL;
			this.headers = argHeaders;
			this.headerMap = new HashMap<String, String>();
			this.requestMethod = argRequestMethod;
			this.options = argOptions;
		}
		
		public URL getURL(){
			return this.url;
		}
		
		public String getRequestMethod(){
			return this.requestMethod;
		}
		
		public long getOptions() {
			return this.options;
		}
		
		/**
		 * Splits the header text on '\n' and each line at its first ':'. Lines without a colon are
		 * dropped, and values are stored exactly as written, including any leading space or
		 * trailing '\r'. Names are then compared without regard to case to decide which of eight
		 * defaults to add. A repeated name in identical case keeps the later value, while names
		 * differing only in case both stay in the map.
		 */
		public HashMap<String, String> parseHeaders () {
			// flags for headers either present or not
			boolean setAcceptCharset = true;
			boolean setContentType = true;
			boolean setContentTransferEncoding = true;
			boolean setUserAgent = true;
			boolean setConnection = true;
			boolean setCacheControl = true;
			boolean setAccept = true;
			boolean setAcceptEncoding = true;
			
			// if we're only doing a HEAD request, don't set the C-T-E or the Accept
			if (this.requestMethod.equalsIgnoreCase("HEAD")) {
				setContentTransferEncoding = false;
				setAccept = false;
			}
			
			// start fresh
			this.headerMap = new HashMap<String, String>();
			
			// parse headers by line
			String[] headerLines = this.headers.split("\\n", -1);
			
			// split each line into a key/value pair and store it in the hash map
			for (String header : headerLines) {
				// A limit of 2 keeps colons inside the value, so "Date:10:30" splits into "Date"
				// and "10:30".
				String [] components = header.split(":", 2);
				if (2 == components.length) {
					
					boolean skipEntry = false;
					
					// For HEAD requests, caller-supplied Content-Length and
					// Content-Transfer-Encoding lines are dropped, and the latter also suppresses
					// its default.
					if (this.requestMethod.equalsIgnoreCase("HEAD")) {
						if (components[0].equalsIgnoreCase("Content-Length")) {
							skipEntry = true;
						}
						if (components[0].equalsIgnoreCase("Content-Transfer-Encoding")) {
							setContentTransferEncoding = false;
							skipEntry = true;
						}
					}
					
					// everything is good
					if (!skipEntry) {
						this.headerMap.put(components[0], components[1]);
						if (components[0].equalsIgnoreCase("Accept-Charset")) {
							setAcceptCharset = false;
						}
						if (components[0].equalsIgnoreCase("Content-Type")) {
							setContentType = false;
						}
						if (components[0].equalsIgnoreCase("Content-Transfer-Encoding")) {
							setContentTransferEncoding = false;
						}
						if (components[0].equalsIgnoreCase("User-Agent")) {
							setUserAgent = false;
						}
						if (components[0].equalsIgnoreCase("Connection")) {
							setConnection = false;
						}
						if (components[0].equalsIgnoreCase("Cache-Control")) {
							setCacheControl = false;
						}
						if (components[0].equalsIgnoreCase("Accept")) {
							setAccept = false;
						}
						if (components[0].equalsIgnoreCase("Accept-Encoding")) {
							setAcceptEncoding = false;
						}
					}
				}
			}

			// set the Accept-Charset to UTF-8 if not already set
			if (true == setAcceptCharset) {
				// Each default is added only when no caller line with that name (any case) was
				// kept.
				this.headerMap.put("Accept-Charset", "UTF-8");
			}

			// set the Content-type to octet-stream if not already set
			if (true == setContentType) {
				this.headerMap.put("Content-Type", "application/octet-stream");
			}
			
			// set the Content-Transfer-Encoding to binary encoding if not already set
			if (true == setContentTransferEncoding) {
				this.headerMap.put("Content-Transfer-Encoding", "binary");
			}

			// set the User-Agent if not already set
			if (true == setUserAgent) {
				this.headerMap.put("User-Agent", "DorraLio");
			}

			// set the Connection if not already set
			if (setConnection) {
				this.headerMap.put("Connection", "Keep-Alive");
			}

			// set the Cache-Control if not already set
			if (setCacheControl) {
				this.headerMap.put("Cache-Control", "no-cache");
			}

			// set the Accept if not already set
			if (setAccept) {
				String acceptTypes = "";
				
				// default is Accept: all these things
				if ((this.options & (ACCEPT_JSON | ACCEPT_IMAGE | ACCEPT_OCTET_STREAM | ACCEPT_TEXT)) == 0) {
					this.options |= (ACCEPT_JSON | ACCEPT_IMAGE | ACCEPT_OCTET_STREAM | ACCEPT_TEXT);
				}
				
				// decide on the stuff to add
				if ((this.options & ACCEPT_JSON) != 0) {
					// Comma-space separators go only between entries, and the order is fixed:
					// JSON, image, octet-stream, text.
					if (acceptTypes.length() > 0) {
						acceptTypes += ", ";
					}
					acceptTypes += "application/json";
				}

				if ((this.options & ACCEPT_IMAGE) != 0) {
					if (acceptTypes.length() > 0) {
						acceptTypes += ", ";
					}
					acceptTypes += "image/*";
				}
				
				if ((this.options & ACCEPT_OCTET_STREAM) != 0) {
					if (acceptTypes.length() > 0) {
						acceptTypes += ", ";
					}
					acceptTypes += "application/octet-stream";
				}
				
				if ((this.options & ACCEPT_TEXT) != 0) {
					if (acceptTypes.length() > 0) {
						acceptTypes += ", ";
					}
					acceptTypes += "text/*";
				}
				
				this.headerMap.put("Accept", acceptTypes);
			}

			// set the Accept-Encoding if not already set
			if (setAcceptEncoding) {
				// Without ENABLE_GZIP, no Accept-Encoding header is added by this code.
				if ((this.options & ENABLE_GZIP) != 0) {
					this.headerMap.put("Accept-Encoding", "gzip");
				}
			}
			
			// Returns the field itself, so the map belongs to this object and the next call
			// replaces it.
			return this.headerMap;
		}
	}
	
	//
	// Forwards the result of showing or hiding the soft keyboard to native code.
	//
	private class SoftKeyboardResult extends ResultReceiver {
		
	    /**
	     * No Handler is given, so results are not posted to any particular thread's message queue
	     * before onReceiveResult runs.
	     */
	    public SoftKeyboardResult() {
	        super(null);
	    }

	    @Override
	    protected void onReceiveResult(int resultCode, Bundle resultData) {
	    	// The InputMethodManager result code is forwarded unchanged as a long.
	    	CDAndroidNativeCalls.deliverLong(31, resultCode);
	    }
	}
	
	/**
	 * Returns the integer system value selected by idx (one of the ANDROID_INT_* values).
	 * @param idx
	 * @return the requested value, or -1 if unknown
	 */
	public int getSystemInt (int idx) {
		// Indices that no case handles, and cases whose lookup fails, return -1; the CPU-core case
		// instead falls back to 1.
		int ret = -1;
		
		// based on idx, get the desired system variable
		switch (idx) {
			case ANDROID_INT_ROTATION:
				WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// The display rotation as one of the Surface.ROTATION_* values, 0 through 3.
				ret = windowMgr.getDefaultDisplay().getRotation();
				break;
				
			case ANDROID_INT_STATUS_BAR_TOP:
				Rect r = new Rect();
				Window w = getWindow();
				// The visible display frame excludes the status bar, so its top equals the
				// status-bar height while the bar is shown.
				w.getDecorView().getWindowVisibleDisplayFrame(r);
				ret = r.top;
				break;
				
			case ANDROID_INT_TITLE_BAR_TOP:
				// Top of the content view within the window, which is below any title bar.
				ret = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
				break;
				
			case ANDROID_INT_PADDING_TOP:
				View v = getWindow().getDecorView();
				ret = v.getPaddingTop();
				break;
				
			case ANDROID_INT_DISPLAY_WIDTH:
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				ret = metrics.widthPixels;
			break;
				
			case ANDROID_INT_DISPLAY_HEIGHT:
				DisplayMetrics metrics2 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics2);
				ret = metrics2.heightPixels;
			break;
			
			case ANDROID_INT_NUM_CPU_CORES:
				// Falls back to 1 when the directory cannot be listed.
				ret = 1;
				try {
					File dir = new File("/sys/devices/system/cpu/");
					class CpuFilter implements FileFilter {
					    @Override
					    public boolean accept(File pathname) {
					        // Matches names of "cpu" followed by exactly one digit, so cpufreq and
					        // cpuidle are skipped and at most ten entries are counted. For
					        // example, cpu0 through cpu7 gives 8.
					        if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					            return true;
					        }
					        return false;
					    }      
					}
					File[] files = dir.listFiles( new CpuFilter() );
					
					// If listFiles returns null, the NullPointerException is caught and the result
					// stays 1.
					ret = files.length;
				} catch (Exception e) {
					
				}
			break;
			
			case ANDROID_INT_RAM_AVAILABLE:
				android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
				android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				// Available bytes are converted to whole mebibytes by integer division; for
				// example, 1,610,612,736 bytes gives 1536.
				long availableMegs = mi.availMem / 1048576L;
				ret = (int)availableMegs;
				break;
				
			case ANDROID_INT_VERSION_CODE:
				PackageInfo pinfo;
				try {
					pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
					ret = pinfo.versionCode;
				} catch (Exception e) {
					Log.e(TAG, "Error in getSystemInt():" + e.toString());
			        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
				}
			break;
			
			case ANDROID_INT_SDK_VERSION:
				ret = Build.VERSION.SDK_INT;
				break;
				
			case ANDROID_INT_FACEBOOK_VERSION:
				// Version code of another fixed package. If that package is not installed, the
				// error is logged and -1 is returned.
				pinfo = null;
				try {
					pinfo = getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
					ret = pinfo.versionCode;
				} catch (Exception e) {
					Log.e(TAG, "Error in getSystemInt():" + e.toString());
			        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
				}
				break;
		}
		
		return ret;
	}
	
	/**
	 * Returns the long system value selected by idx (one of the ANDROID_LONG_* values).
	 * @param idx
	 * @return the requested value, or -1 if unknown
	 */
	public long getSystemLong(int idx) {
		// Indices other than ANDROID_LONG_DOWNLOAD_CACHE_SIZE return -1.
		long ret = -1;
		
		// based on idx, get the desired system variable
		switch (idx) {
			case ANDROID_LONG_DOWNLOAD_CACHE_SIZE:
				File base = Environment.getDownloadCacheDirectory();
				StatFs stat = new StatFs(base.getPath());
				// Four blocks are held back. For example, 1000 available blocks of 4096 bytes give
				// 996 × 4096 = 4,079,616 bytes; with fewer than four blocks free, the result is
				// negative.
				long availableBlocks = (long) stat.getAvailableBlocks() - 4;
				ret = stat.getBlockSize() * availableBlocks;
			break;
		}
		return ret;
	}
	
	/**
	 * Returns the string system value selected by idx (one of the ANDROID_STR_* values).
	 * @param idx
	 * @return the requested value, or an empty string if unknown
	 */
	public String getSystemString (int idx) {
		// Unknown indices return the empty string.
		String ret = "";
		
		// based on idx, get the desired system variable
		switch (idx) {
			case ANDROID_STR_INTERNAL_PATH:
				File path = getApplicationContext().getFilesDir();
				ret = path.getAbsolutePath();
				break;
				
			case ANDROID_STR_EXTERNAL_PATH:
				path = getApplicationContext().getExternalFilesDir(null);
				ret = path.getAbsolutePath();
				break;
				
			case ANDROID_STR_MODEL:
				ret = Build.MODEL;
				break;
				
			case ANDROID_STR_PRODUCT:
				ret = Build.PRODUCT;
				break;
			
			case ANDROID_STR_MANUFACTURER:
				ret = Build.MANUFACTURER;
				break;

			case ANDROID_STR_ANDROID_ID:
				ret = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				break;
				
			case ANDROID_STR_LANGAUGE:
				ret = Locale.getDefault().getLanguage();
				break;
				
			case ANDROID_STR_COUNTRY:
				ret = Locale.getDefault().getCountry();
				break;

			case ANDROID_STR_APP_VERSION:
				PackageInfo pinfo;
				try {
					pinfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
					ret = pinfo.versionName;
				} catch (Exception e) {
					Log.e(TAG, "Error in getSystemString():" + e.toString());
			        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(e));
				}
				break;
				
			case ANDROID_STR_DOWNLOADS_DIR:
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				// The public Downloads directory is created if missing before its path is
				// returned; the result of mkdirs is not checked.
				path.mkdirs();
				ret = path.getAbsolutePath();
				break;
				
			case ANDROID_STR_RANDOM_UUID:
				ret = java.util.UUID.randomUUID().toString();
				break;
				
			case ANDROID_STR_PACKAGE_NAME:
				ret = getApplicationContext().getPackageName();
				break;
				
			case ANDROID_STR_OS_VERSION:
				ret = Build.VERSION.RELEASE;
				break;
				
			case ANDROID_STR_OS_CODENAME:
				ret = Build.VERSION.CODENAME;
				break;
				
			case ANDROID_STR_BRAND:
				ret = Build.BRAND;
				break;
				
			case ANDROID_STR_CPU_ABI:
				ret = Build.CPU_ABI;
				break;
				
			case ANDROID_STR_CPU_ABI2:
				ret = Build.CPU_ABI2;
				break;
				
			case ANDROID_STR_DISPLAY:
				ret = Build.DISPLAY;
				break;
				
			case ANDROID_STR_KEYBOARD:
				ret = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				break;
				
			case ANDROID_STR_INSTALLER:
				ret = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
				break;
				
			case ANDROID_STR_LANGUAGE_SCRIPT:
				ret = Locale.getDefault().getScript();
				break;
				
			// For each signing certificate, a SHA-1 digest ("SHA" is the JCA alias) is
			// Base64-encoded, and the results are joined with commas. trim removes the newline
			// that Base64.DEFAULT appends.
			case ANDROID_STR_APK_KEY_HASH:
				try {
					PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(
							getApplicationContext().getPackageName(), 
							PackageManager.GET_SIGNATURES);
					for (Signature signature : info.signatures) {
						MessageDigest md = MessageDigest.getInstance("SHA");
						md.update(signature.toByteArray());
						if (ret.length() > 0) {
							ret += ",";
						}
						ret = (ret + Base64.encodeToString(md.digest(), Base64.DEFAULT)).trim();
					}
				} catch (PackageManager.NameNotFoundException e) {
					// On failure, the exception's short name is returned in place of a hash.
					ret = "NameNotFoundException";
				} catch (NoSuchAlgorithmException e) {
					ret = "NoSuchAlgorithmException";
				}
				break;
		}
		return ret;
	}

	/**
	 * Checks whether a package with the given name is installed.
	 * @param packageName the package name
	 * @return true if the package was found
	 */
	public boolean getActivityInfo(String packageName) {
		// The GET_ACTIVITIES flag affects only what the returned info contains; the result depends
		// only on whether the lookup succeeds.
		boolean ret = false;
		PackageManager packMan = getApplicationContext().getPackageManager();
		try {
			// The result is false only when the package is not installed.
			PackageInfo info = packMan.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			
			if (info != null) {
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		    /*ignore error*/
		}
		return(ret);
	}
	
	/**
	 * Determines whether a network connection is available.
	 * @return true if connected, or if the network state cannot be queried
	 */
	public boolean isNetworkAvailable() {
		// When the active network is null, Wi-Fi and mobile are queried separately, and either one
		// connected gives true. The permission check uses the package name written into the code,
		// not getPackageName().
		boolean ret = false;
		
		// ensure that we have permission to do this, if not, assume network is available
		if (getApplicationContext().getPackageManager().checkPermission(
        		android.Manifest.permission.ACCESS_NETWORK_STATE, "com.dorralio.mynhl2k17") == PackageManager.PERMISSION_GRANTED) {
    		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		
    		// A non-null active network decides the result by itself through isConnected.
    		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    		
    		if (networkInfo == null){
    			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    			if ((wifiInfo != null) && wifiInfo.isConnected()){
    				ret = true;
    			}
    			
    			if ((mobileInfo != null) && mobileInfo.isConnected()){
    				ret = true;
    			}
    		} else {
    			if (networkInfo.isConnected()){
    				ret = true;
    			}
    		}
		} else {
			Log.e(TAG, "isNetworkAvailable(): ACCESS_NETWORK_STATE permission NOT granted!");
			ret = true;
		}		
		
		return(ret);
	}
	
	/**
	 * This function will determine if the user is using wifi to transmit data.
	 * @return true if the active connection is not a mobile data connection
	 */
	public boolean isUsingWiFi() {
		// Any connected active network whose type is not one of the mobile types counts, for
		// example Ethernet. No active connection gives false, and a missing permission gives true.
		boolean ret = false;
		
		// ensure that we have permission to do this, if not, assume network is available
		if (getApplicationContext().getPackageManager().checkPermission(
        		android.Manifest.permission.ACCESS_NETWORK_STATE, "com.dorralio.mynhl2k17") == PackageManager.PERMISSION_GRANTED) {
    		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    		
    		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    		
    		if (networkInfo != null && networkInfo.isConnected()) {
    			int netType = networkInfo.getType();
    			
    			// any connected network other than a mobile one counts
    			if (netType != ConnectivityManager.TYPE_MOBILE
    					&& netType != ConnectivityManager.TYPE_MOBILE_DUN
    					&& netType != ConnectivityManager.TYPE_MOBILE_HIPRI
    					&& netType != ConnectivityManager.TYPE_MOBILE_MMS
    					&& netType != ConnectivityManager.TYPE_MOBILE_SUPL) {
    				ret = true;
    			}
    		}
		} else {
			Log.e(TAG, "isUsingWiFi(): ACCESS_NETWORK_STATE permission NOT granted!");
			ret = true;
		}
		
		return(ret);
	}
	
	/**
	 * Returns the boolean system value selected by idx (one of the ANDROID_BOOL_* values).
	 * @param idx
	 * @return the requested value, or false if unknown
	 */
	public boolean getSystemBool (int idx) {
		// Unknown indices return false.
		boolean ret = false;
		
		// based on idx, get the desired system variable
		switch (idx) {
			// A read-only mount counts as available here but not as writable in the next case.
			case ANDROID_BOOL_EXT_STORAGE_AVAIL:
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					ret = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					ret = true;
				}
			break;
			
			case ANDROID_BOOL_EXT_STORAGE_WRITABLE:
				state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					ret = true;
				}
			break;

			case ANDROID_BOOL_NETWORK_AVAIL:
				ret = isNetworkAvailable();
			break;
			
			case ANDROID_BOOL_IS_FINISHING:
				ret = isFinishing();
			break;
			
			case ANDROID_BOOL_IS_DEBUGGABLE:
				// Reads the debuggable flag from the installed application's info.
				ret = (0 != (getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			break;
			
			// Returns true only when the marker key is absent, and writes it at once with the
			// synchronous commit. Every later call, including after a restart, returns false until
			// the app's preferences are cleared.
			case ANDROID_BOOL_IS_FIRST_RUN:
				SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(PREF_PRIVATE_ID, Context.MODE_PRIVATE);
				if(!sharedPrefs.contains(PREF_FIRST_RUN)){
				    SharedPreferences.Editor editor = sharedPrefs.edit();
				    editor.putBoolean(PREF_FIRST_RUN, false);
				    editor.commit();
				    ret = true;
				}
			break;
		}
		return ret;
	}
	
	/**
	 * Returns the float system value selected by idx (one of the ANDROID_FLOAT_* values).
	 * @param idx
	 * @return the requested value, or 0 if unknown
	 */
	public float getSystemFloat (int idx) {
		// Unknown indices return 0.
		float ret = 0.0f;
		
		// based on idx, get the desired system variable
		switch (idx) {
			case ANDROID_FLOAT_XDPI:
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				ret = metrics.xdpi;
			break;
			
			case ANDROID_FLOAT_YDPI:
				DisplayMetrics metrics2 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics2);
				ret = metrics2.ydpi;
			break;
			
		}
		return ret;
	}
		
	/**
	 * Static form of the ANDROID_BOOL_EXT_STORAGE_AVAIL check: mounted or mounted read-only.
	 */
	public static boolean isExternalStorageAvailable() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ret = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Static form of the writable check: only a read-write mount counts.
	 */
	public static boolean isExternalStorageWritable() {
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Same value as getSystemString(ANDROID_STR_INTERNAL_PATH).
	 */
	public String getInternalPath () {
		File path = getApplicationContext().getFilesDir();
		String pathString = path.getAbsolutePath();
		return pathString;
	}
	
	/**
	 * Same value as getSystemString(ANDROID_STR_EXTERNAL_PATH).
	 */
	public String getExternalPath () {
		File path = getApplicationContext().getExternalFilesDir(null);
		String pathString = path.getAbsolutePath();
		return pathString;
	}
	
	/**
	 * Shows a dialog that cannot be dismissed with back or an outside tap, so its single button is
	 * the only way out. The button label comes from a string resource. Pressing it notifies native
	 * code but does not finish the activity here.
	 */
	public void displayFatalError (String messageArg) {
		final String fMessage = messageArg;
		final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(utils);
				builder.setMessage(fMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.bad_install_close, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	CDAndroidNativeCalls.deliverBoolean(26, true);
		            }
		        });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * An empty titleText shows no title, and an empty button2Text shows no negative button.
	 * cancelText is never shown; only whether it is empty matters, and a non-empty value makes the
	 * dialog cancelable. Results are reported on key 57: 1 for the first button, 2 for the second,
	 * 3 for a cancel. All arguments must be non-null because their lengths are read.
	 */
	public void displayAlert(String messageText, String button1Text, String button2Text, String cancelText, String titleText) {
		final String finalMessageText = messageText;
		final String finalButton1Text = button1Text;
		final String finalButton2Text = button2Text;
		final String finalCancelText = cancelText;
		final String finalTitleText = titleText;
		final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(utils);
				builder.setMessage(finalMessageText);
				
				if (finalTitleText.length() > 0) {
					builder.setTitle(finalTitleText);
				}
				
				final boolean cancelable = (finalCancelText.length() > 0);
				builder.setCancelable(cancelable);
				builder.setPositiveButton(finalButton1Text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						CDAndroidNativeCalls.deliverLong(57, 1);
					}
				});
				if (finalButton2Text.length() > 0) {
					builder.setNegativeButton(finalButton2Text, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							CDAndroidNativeCalls.deliverLong(57, 2);
						}
					});
				}
				if (cancelable) {
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							CDAndroidNativeCalls.deliverLong(57, 3);
						}
					});
				}
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * finish is posted to the UI thread, so the activity ends after the calling code has returned.
	 */
	public void triggerFinish () {
		final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
				utils.finish();
			}
		});
	}
	
	/**
	 * Returns true at once, before the UI thread has tried to start anything. Embedded mode opens
	 * CDWebViewActivity with the URL both as the Intent data and as the "param_url" extra and logs
	 * any failure. Otherwise a plain VIEW intent is sent to whatever handles the URI.
	 */
	public boolean openWebBrowser(String strURL, boolean bEmbedded) {
		final String finalURL = strURL;
		final Uri finalUri = Uri.parse(strURL);
		final boolean finalEmbedded = bEmbedded;
		final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
				if (finalEmbedded) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, finalUri, utils, CDWebViewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("param_url", finalURL);
						intent.putExtras(bundle);
						utils.startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "openWebBrowser(" + finalURL + ") failed!");
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, finalUri);
					utils.startActivity(intent);
				}
			}
		});
		return true;
	}
	
	/**
	 * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what
	 * startActivity with an implicit intent needs.
	 */
	public boolean hasBrowserIntent(String strURL) {
		PackageManager pm = getApplicationContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(strURL));
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	/**
	 * Queries with the same action and MIME type that sendEmail uses, so true means the chooser
	 * there will have at least one entry.
	 */
	public boolean isMailClientPresent(){
		Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		
		PackageManager pm = getApplicationContext().getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		if (list.size() != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Runs on the UI thread: clearing FLAG_KEEP_SCREEN_ON lets the screen time out, and adding it
	 * keeps the screen on while this window is visible.
	 */
	public void allowDeviceToSleep(boolean bAllow) {
		final boolean finalAllow = bAllow;
		final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
				Window wnd = utils.getWindow();
				if (wnd != null) {
					if (finalAllow) {
						wnd.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} else {
						wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
			}
		});
	}

	// Hook for applying the soft keyboard input type; does nothing here.
	protected void setInputType(int type) {}
	
	/**
	 * Shows or hides the soft keyboard for the current game view.
	 */
	public void controlSoftKeyboard (boolean show, final int flags, final int inputType) {
		// Acts on the view returned by the game instance. flags are passed through to
		// showSoftInput or hideSoftInputFromWindow, and each result arrives in
		// mKeyboardResultRecv. setInputType runs before restartInput so the restarted input
		// connection sees the new type.
		final boolean fShow = show;
		final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager)utils.getSystemService(Context.INPUT_METHOD_SERVICE);
				View view = LifeCycleEvents.getGameInstance().getCurrentView();
				
				if ((view != null) && (inputMgr != null)) {
					if (fShow) {
						setInputType(inputType);
						inputMgr.restartInput(view);	//call this so the enter/right button can be displayed properly
						inputMgr.showSoftInput(view, flags, mKeyboardResultRecv);
					} else {
						IBinder binder = view.getWindowToken();
						inputMgr.hideSoftInputFromWindow(binder, flags, mKeyboardResultRecv);
					}
				} else {
					Log.i(TAG, "CDAndroidJavaUtils::controlSoftKeyboard() view == null || inputMgr == null!");
				}
			}
		});		
	}
	
	/**
	 * Builds a SEND_MULTIPLE intent of type message/rfc822. When additionalInfo is non-null, it is
	 * written to a temporary "cdemail*.txt" file in the external files directory and attached as a
	 * file Uri. An IOException leaves the mail without the attachment. The intent is built on the
	 * calling thread, and the chooser is started on the UI thread.
	 */
	public void sendEmail (String subject, String body, String destination, String additionalInfo) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{destination});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body.subSequence(0, body.length()));
		
        if(additionalInfo != null) {
			try {
	        	File tmpFile = File.createTempFile("cdemail", ".txt", this.getApplicationContext().getExternalFilesDir(null));
	        
	        	FileWriter fw = new FileWriter(tmpFile);
	            try {
	            	fw.write(additionalInfo);
	            } finally {
	            	fw.close();
	            }
	            
	            // The temporary file is removed only when the VM exits normally, so it stays in
	            // place while the mail app reads it.
	            tmpFile.deleteOnExit();
	            
	            ArrayList<Uri> uris = new ArrayList<Uri>();
	            uris.add(Uri.fromFile(tmpFile));
	            emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
			} catch (IOException e) {}
        }
		
		final Intent fEmailIntent = emailIntent;
        final CDAndroidJavaUtils utils = this;
		runOnUiThread(new Runnable() {
			public void run() {
			    // Use intent so Android displays a popup asking which Activity should be used.
			    try {
			       startActivity(Intent.createChooser(fEmailIntent, "Sending e-mail..."));
			    } catch (ActivityNotFoundException e) {
			       Toast.makeText(utils, "There are no e-mail clients installed.", Toast.LENGTH_SHORT).show();
			    }
			}
			});

	}
	
	/**
	 * Returns a left-aligned, anti-aliased TextPaint whose line height (descent minus ascent) fits
	 * within pixelHeight. Typefaces are cached in mFontMap under a key with the family in bits
	 * 0–1, 0x4 for bold and 0x8 for italic; for example, family 2 in bold gives key 0x6. Families
	 * 1–3 select monospace, serif and sans-serif, and any other value selects the default
	 * typeface.
	 */
	private TextPaint setUpTextPaint(int pixelHeight, int fontFamily, boolean boldFont, boolean italicFont) {
		// Settings for our font rendering
		DisplayMetrics metrics = new DisplayMetrics();
		int fontStyle = 0;
		
		if (boldFont) fontStyle |= android.graphics.Typeface.BOLD;
		if (italicFont) fontStyle |= android.graphics.Typeface.ITALIC;
		
		// Cache these fonts to improve performance
		if (null == mFontMap) {
			mFontMap = new HashMap<Integer, Typeface>();
		}
		
		int fontHashID = fontFamily & 0x3;
		if (boldFont) fontHashID |= 0x4;
		if (italicFont) fontHashID |= 0x8;
		
		Typeface desiredFont = null;
		
		if (mFontMap.containsKey(fontHashID)) {
			// Font is already cached, use existing font object
			desiredFont = mFontMap.get(fontHashID);
		} else {
			// Font is not yet cached for the new desired parameters, generate new font 
			// and cache it for the future
			switch (fontFamily) {
				case 1:
					desiredFont = Typeface.create(Typeface.MONOSPACE, fontStyle);
					break;
				case 2:
					desiredFont = Typeface.create(Typeface.SERIF, fontStyle);
					break;
				case 3:
					desiredFont = Typeface.create(Typeface.SANS_SERIF, fontStyle);
					break;
				default:
					desiredFont = Typeface.create(Typeface.DEFAULT, fontStyle);
					break;
			}
			// The new typeface is stored, so later calls with the same key skip Typeface.create.
			mFontMap.put(fontHashID, desiredFont);
		}
		
		// start at the pixel height scaled by density and shrink until the line height fits in pixelHeight
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The size search starts at pixelHeight times the display density and drops by 1 per pass.
		// For example, pixelHeight 20 at density 2 starts at 40, and if the line height were 1.17
		// × size the loop would stop at size 17 (about 19.9). The paint keeps the last size that
		// was set, even though pointSize has already been decreased once more.
		float pointSize = pixelHeight * metrics.density;
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(desiredFont);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setAntiAlias(true);
		
		float calcHeight = 0;
		do {
			paint.setTextSize(pointSize);
			
			calcHeight = paint.descent() - paint.ascent();
			pointSize -= 1;
			
		} while (calcHeight > pixelHeight);
		
		return paint;
	}
	
	// Renders the text and sends the bitmap back to game engine
	public int[] textAsBitmap(String text, int pixelHeight, 
		int colorAlpha, int colorRed, int colorGreen, int colorBlue,
		int fontFamily, boolean boldFont, boolean italicFont,
		int bitmapWidth, int bitmapHeight, int offsetX, int offsetY){
		
		// Returns an int array of width, height, then width × height ARGB pixels row by row, so a
		// 4×2 bitmap gives 10 ints. Text starts at x = offsetX with its baseline at -ascent, which
		// puts the top of the ascent on row 0.
		int textColor = Color.argb(colorAlpha, colorRed, colorGreen, colorBlue);
		TextPaint paint = setUpTextPaint(pixelHeight, fontFamily, boldFont, italicFont);

		paint.setColor(textColor);
		    
		// create a bitmap
		Bitmap image = Bitmap.createBitmap(
				bitmapWidth,
				bitmapHeight,
				Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(image);
		
		// canvas.drawText() starts drawing from the BASELINE, not from the TOP
		float baseline = -paint.ascent();
		// With the baseline at -ascent, a glyph's ascent touches y = 0 and descenders extend down
		// to descent below the baseline.
		canvas.drawText(text, offsetX, baseline, paint);
		
		// plug our bitmap into an int array (width and height first) and free up our space
		int[] imagePixels = new int[bitmapWidth*bitmapHeight+2];
		imagePixels[0] = bitmapWidth;
		imagePixels[1] = bitmapHeight;
		// An offset of 2 skips the two size slots, and a stride of bitmapWidth packs the rows with
		// no gaps.
		image.getPixels(imagePixels, 2, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		// The pixels are already copied, so the bitmap's memory is released right away instead of
		// waiting for garbage collection.
		image.recycle();
		
		return imagePixels;
	}
	
	
	// Renders the text and sends the bitmap back to game engine
	public byte[] textAsGreyBitmap(String text, int pixelHeight, 
		int colorAlpha, int colorRed, int colorGreen, int colorBlue,
		int fontFamily, boolean boldFont, boolean italicFont,
		int bitmapWidth, int bitmapHeight, int offsetX, int offsetY){
		
		// Draws into an ALPHA_8 bitmap, which keeps only coverage. The red, green and blue
		// components have no effect on the result, while colorAlpha scales it. The byte array has
		// one byte per pixel, width × height in total, with no size header, unlike textAsBitmap.
		int textColor = Color.argb(colorAlpha, colorRed, colorGreen, colorBlue);
		TextPaint paint = setUpTextPaint(pixelHeight, fontFamily, boldFont, italicFont);
		
		paint.setColor(textColor);
		    
		// create a bitmap
		Bitmap image = Bitmap.createBitmap(
				bitmapWidth,
				bitmapHeight,
				Bitmap.Config.ALPHA_8);
		
		Canvas canvas = new Canvas(image);
		
		// canvas.drawText() starts drawing from the BASELINE, not from the TOP
		float baseline = -paint.ascent();
		canvas.drawText(text, offsetX, baseline, paint);
		
		// plug our bitmap into a byte array and free up our space
		ByteBuffer buffer = ByteBuffer.allocate(bitmapWidth * bitmapHeight);
		// The buffer's capacity is exactly width × height bytes, one per ALPHA_8 pixel.
		image.copyPixelsToBuffer(buffer);
		byte[] array = buffer.array();
		image.recycle();
		
		return array;
	}
	
	/**
	 * Returns {width, height, ascent, descent} for the text at the size chosen by setUpTextPaint;
	 * ascent is negative. When NumChars is -1 or greater than the length, the whole text is
	 * measured untrimmed. Otherwise only the first NumChars characters are used, and trailing
	 * whitespace is removed unless bEndingWS is true. For example, "ab  c" with NumChars 4 is
	 * measured as "ab".
	 */
	public float[] textAsBitmapDimensions(String text, int pixelHeight,
		int fontFamily, boolean boldFont, boolean italicFont,
		int NumChars, boolean bEndingWS, boolean bIncludeCSpacing) {
		String textToUse;

		if((NumChars != -1) && (NumChars <= text.length())) {
			int oneAfterEndIdx = NumChars;

			if(!bEndingWS) {
				for(;oneAfterEndIdx > 0;) {
					if(Character.isWhitespace(text.charAt(oneAfterEndIdx - 1))) {
						oneAfterEndIdx--;
					}
					else {
						break;
					}
				}
			}

			textToUse = text.substring(0, oneAfterEndIdx);
		}
		else {
			textToUse = text;
		}

		TextPaint paint = setUpTextPaint(pixelHeight, fontFamily, boldFont, italicFont);

		float height = (paint.descent() - paint.ascent());
		float width;

		// An empty string has width 0 without calling measureText; the height still comes from the
		// font.
		if(textToUse.length() == 0) {
			width = 0;
		}
		else {
			width = paint.measureText(textToUse);
		}

		float imageDimensions[] = new float[4];
		imageDimensions[0] = width;
		imageDimensions[1] = height;
		imageDimensions[2] = paint.ascent();
		imageDimensions[3] = paint.descent();

		return imageDimensions;
	}
	
	/**
	 * Returns how many leading characters to place on one line of width inWidth. It grows the
	 * prefix one character at a time and measures the whole prefix each time, stopping once the
	 * width reaches inWidth or the text ends. lastKnownGoodBreak records the end index just past
	 * the most recent whitespace character that followed a word.
	 */
	public int calculateWrapLength(String inText, int numChars, 
			int pixelHeight,
			int fontFamily, boolean boldFont, boolean italicFont,
			float inWidth, 
			boolean bBreakOnSpace, boolean bIncludeEndingWS, boolean bHardBreak, boolean bIncludeCSpacing){
	
		float calcWidth = 0;	//keeps track of how the width we currently have
		String text;
		
		if (numChars == -1){
			text = inText;
		} else {
			// numChars must not exceed the length of inText, or substring throws.
			text = inText.substring(0, numChars);
		}
		
		TextPaint paint = setUpTextPaint(pixelHeight, fontFamily, boldFont, italicFont);
		
		int lastKnownGoodBreak = -1;
		// The text must be non-empty, because charAt(0) throws otherwise.
		boolean inWord = !Character.isWhitespace(text.charAt(0));
		
		int oneAfterEndIdx = 1;
		while ((oneAfterEndIdx <= text.length()) && (calcWidth < inWidth)) {
			boolean isSpace = Character.isWhitespace(text.charAt(oneAfterEndIdx - 1));
			
			if (inWord) {
				if (isSpace){
					inWord = false;
					lastKnownGoodBreak = oneAfterEndIdx;
				}
			} else {
				if (!isSpace){
					inWord = true;
				}
			}

			String textToUse;
			textToUse = text.substring(0, oneAfterEndIdx);
			calcWidth = paint.measureText(textToUse);
			
			oneAfterEndIdx++;
		}
		
		// ret is the length of the first prefix whose measured width reached inWidth, counting the
		// character that made it reach.
		int ret = oneAfterEndIdx - 1;
		// If the loop ended because the text ran out, the whole text fits and its full length is
		// returned.
		if (calcWidth < inWidth) {
			ret = text.length();
		} else {
			// Breaking on space moves ret back to the index of that whitespace. For example, with
			// "ab cd", if the limit is reached at "ab c" then lastKnownGoodBreak is 3 and ret
			// becomes 2 ("ab"); with bIncludeEndingWS it then advances past the space to 3.
			if (bBreakOnSpace && (lastKnownGoodBreak != -1)){
				ret = lastKnownGoodBreak - 1;
			}
			
			if (bIncludeEndingWS) {
				while (ret < text.length()){
					if (Character.isWhitespace(text.charAt(ret))){
						ret++;
					} else {
						break;
					}
				}
			}
		}
		
		return (ret);
	}
	
	public void performGarbageCollection() {
		// Calling gc, then runFinalization, then gc again gives objects released by finalizers a
		// chance to be reclaimed in the second pass; all three calls are only requests to the VM.
		System.gc();
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * Rebuilds mNotificationIDs from the comma-separated hexadecimal string in preferences; for
	 * example, "1,a,1f" gives [1, 10, 31]. The read is synchronized on the game instance, the same
	 * lock commitAlarmNotificationIDs uses. An entry that is not valid hexadecimal throws
	 * NumberFormatException to the caller.
	 */
	private void parseAlarmNotificationIDs() {
		// garbage collect first to clear up memory
		System.gc();
		System.runFinalization();
		System.gc();
		
		// start fresh
		mNotificationIDs = new ArrayList<Integer>();
		
		Context context = getApplicationContext();
		
		synchronized (LifeCycleEvents.getGameInstance()) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_ALARM_NOTIFICATIONS, Context.MODE_PRIVATE);
			if (sharedPrefs != null) {
				String prefsNotificationIDs = sharedPrefs.getString(PREF_ALARM_NOTIFICATIONS, "");
				
				if (prefsNotificationIDs != null) {
					// A limit of -1 keeps empty pieces, and the length test skips them, so an
					// absent or empty preference gives an empty list.
					String[] intArrayUnserialized = prefsNotificationIDs.split(",", -1);
					
					for (String intString : intArrayUnserialized) {
						if (intString.length() > 0) {
							mNotificationIDs.add(Integer.valueOf(intString, 16));
						}
					}
				}
			}
		}
		
		return;
	}
	
	private void commitAlarmNotificationIDs() {
		// Initial capacity allows about eight hex digits plus a comma per ID.
		StringBuilder intArraySerialized = new StringBuilder(mNotificationIDs.size() * 9);
		
		// create the single comma-delimited string with the IDs of the notifications in the List
		boolean bAfterFirst = false;
		for (int entry : mNotificationIDs) {
			if (bAfterFirst) {
				intArraySerialized.append(",");
			}
			// IDs are written in base 16 to match the radix parseAlarmNotificationIDs reads.
			intArraySerialized.append(Integer.toString(entry, 16));
			bAfterFirst = true;
		}
		
		Context context = getApplicationContext();
		
		// store the serialized IDs
		synchronized (LifeCycleEvents.getGameInstance()) {
			SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_ALARM_NOTIFICATIONS, Context.MODE_PRIVATE);
			if (sharedPrefs != null) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(PREF_ALARM_NOTIFICATIONS, intArraySerialized.toString());
				// commit writes synchronously, so a parse right after this call sees the new list.
				editor.commit();
			}
		}
		
		return;
	}
	
	/**
	 * Reloads the stored IDs, picks the largest plus one (1 when none are stored), and uses it
	 * both as the PendingIntent request code and as the "id" extra, so each alarm gets a distinct
	 * PendingIntent. The alarm fires at now plus the summed offset, and the new list is saved
	 * afterwards. IDs are only cleared by localNotificationRemoveAll, so they keep growing.
	 */
	public boolean localNotificationRegister (String message, String strAction, int iDaysFromNow, int iHoursFromNow, int iMinutesFromNow, int iSecondsFromNow, boolean bRecurring) {
		Context context = getApplicationContext();
		
		parseAlarmNotificationIDs();
		
		// determine the largest ID for all the registered notifications
		int curMax = 0;
		for (int entry : mNotificationIDs) {
			if (curMax < entry) {
				curMax = entry;
			}
		}
		
		// advance the ID we'll apply to the newly registered notification
		curMax++;
		mNotificationIDs.add(curMax);
		
		// figure out how long from now we should fire this alarm
		long msFromNow = 0;
		// The long literals keep the arithmetic in long; for example, 30 days is 2,592,000,000 ms,
		// which would overflow an int.
		msFromNow += (iDaysFromNow * 24L * 60 * 60 * 1000);
		msFromNow += (iHoursFromNow * 60L * 60 * 1000);
		msFromNow += (iMinutesFromNow * 60L * 1000);
		msFromNow += (iSecondsFromNow * 1000L);
		
		// create the AlarmManager from the current context
		AlarmManager am = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
		
		// create the Intent that will host our broadcast
		Intent intent = new Intent(context, CDAlarmReceiver.class);
		intent.putExtra("message", message);
		intent.putExtra("id", curMax);
		
		// Create a PendingIntent so we can register the alarm
		// Note the PendingIntent must be unique per notification
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, curMax, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A recurring alarm first fires after the offset and then repeats with that same offset as
		// its interval. The inexact form lets the system shift deliveries to batch them.
		if (bRecurring) {
			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+msFromNow, msFromNow, pendingIntent);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+msFromNow, pendingIntent);
		}
		
		// The new ID is saved only after the alarm is scheduled.
		commitAlarmNotificationIDs();
		
		return true;
	}
	
	/**
	 * Recreates intents with the same component and request codes as those registered. Extras are
	 * not part of PendingIntent matching, so getBroadcast returns the matching PendingIntents and
	 * cancel removes their alarms. It then clears all of this app's posted notifications and
	 * stores an empty list. Errors are logged, and true is returned in every case.
	 */
	public boolean localNotificationRemoveAll () {
		Context context = getApplicationContext();

		try{
			parseAlarmNotificationIDs();
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		    Intent intent = new Intent(context, CDAlarmReceiver.class);
		    
		    for (int entry : mNotificationIDs) {
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, entry, intent, 0);
		        alarmManager.cancel(pendingIntent);
		    }
		    
		    NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    notifyMgr.cancelAll();
		    
		    // delete the stored IDs
		    mNotificationIDs = new ArrayList<Integer>();
		    commitAlarmNotificationIDs();
		} catch (Exception ex) {
			Log.e(TAG, "Error in localNotificationRemoveAll");
	        Log.e(TAG, "Error: " + ex.toString());
	        Log.e(TAG, "Stack Trace: " + Log.getStackTraceString(ex));
		}
		 
	    return true;
	}
	
	/**
	 * The missed-bump counter is reset on the calling thread at once, while the dialog itself is
	 * created later on the UI thread. An empty message leaves no message, and a max of 0 or less
	 * leaves the dialog's own maximum unchanged.
	 */
	public void showProgressDialog(final String message, final int max, final boolean horizontalProgress) {
		// reset and show the native progress dialog
		mMissedProgressBumps = 0;
		
		runOnUiThread(new Runnable() {
            public void run() {
		        mProgressDialog = new ProgressDialog(CDAndroidJavaUtils.this);
		        
		        if (message.length() > 0) {
		        	mProgressDialog.setMessage(message);
		        }
		        
		        mProgressDialog.setProgressStyle(horizontalProgress ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
		        
		        if (max > 0) {
		        	mProgressDialog.setProgress(0);
		        	mProgressDialog.setMax(max);
		        }
		        
		        mProgressDialog.show();
            }
        });
	}
	
	/**
	 * May be called before the posted dialog creation has run; those amounts are saved and added
	 * on the first bump after the dialog exists. For example, bumps of 3 and 2 before it exists,
	 * then 1, increase progress by 5 and then 1.
	 */
	public void bumpProgressDialog(int howMuch) {
		if (mProgressDialog != null) {
			if (mMissedProgressBumps > 0) {
				mProgressDialog.incrementProgressBy(mMissedProgressBumps);
				mMissedProgressBumps = 0;
			}
			mProgressDialog.incrementProgressBy(howMuch);
		} else {
			// we got called before the GUI-thread instantiated it yet
			mMissedProgressBumps += howMuch;
		}
	}
	
	/**
	 * Posted to the UI thread; if the dialog has not been created or was already hidden, nothing
	 * changes.
	 */
	public void setProgressDialogMessage(final String message) {
		runOnUiThread(new Runnable() {
            public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.setMessage(message);
				}
            }
        });
	}
	
	/**
	 * Dismisses on the calling thread and clears the field, so later bumps accumulate in
	 * mMissedProgressBumps again until the next show resets them.
	 */
	public void hideProgressDialog () {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Decodes the bytes as UTF-8; String(byte[], Charset) replaces malformed sequences instead of
	 * throwing.
	 */
	public String NewStringUTF8(byte[] bytes) {
		return new String(bytes, UTF8_CHARSET);
	}

	// Accelerometer Sensor Stuff
	private SensorManager mSensorManager = null;
	/**
	 * Obtained lazily on the first accelerometer event and reused for later rotation lookups.
	 */
	private WindowManager mWindowMgr;
	private Sensor mAccelerometer = null;
	/**
	 * Tracks whether this activity is registered as a listener, so repeated enable or disable
	 * calls do nothing.
	 */
	private boolean mAccelerometerEnabled = false;
	
	/**
	 * Takes effect only on the first call. On a device without an accelerometer, getDefaultSensor
	 * returns null; mSensorManager is then set, so later calls skip setup and enableAccelerometer
	 * does nothing.
	 */
	public void createAccelerometerInstance (boolean updateFast) {
		// The sensor can only be registered once
		if (mSensorManager == null && mAccelerometer == null) {
			mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			enableAccelerometer(updateFast);
		}
	}
	
	/**
	 * SENSOR_DELAY_GAME gives faster updates than SENSOR_DELAY_NORMAL. The rate is fixed when
	 * registering, so switching rates needs disableAccelerometer first.
	 */
	public void enableAccelerometer (boolean updateFast) {
		if (!mAccelerometerEnabled && mSensorManager != null && mAccelerometer != null) {
			if (updateFast) {
				mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
			} else {
				mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
			mAccelerometerEnabled = true;
		}
	}
	
	public void disableAccelerometer() {
		if (mAccelerometerEnabled && mSensorManager != null) {
			// unregisterListener(this) removes this listener from every sensor it was registered
			// for.
			mSensorManager.unregisterListener(this);
			mAccelerometerEnabled = false;
		}
	}

	/**
	 * Accuracy changes are received but not forwarded to native code.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (	sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		}	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Forwards the x, y and z values in device coordinates, the event timestamp in
		// nanoseconds, and the current display rotation (0–3). This runs once for every
		// accelerometer event.
		if (	event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// grab the rotation of the device to pass along with the sensor values
			if (mWindowMgr == null) {
				mWindowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			}
			int rotation = mWindowMgr.getDefaultDisplay().getRotation();	// TODO: don't grab this every time, get this only when rotation changes
			CDAndroidNativeCalls.onSensorChanged(Sensor.TYPE_ACCELEROMETER, event.timestamp, event.values[0], event.values[1], event.values[2], rotation);
		}
	}
}
