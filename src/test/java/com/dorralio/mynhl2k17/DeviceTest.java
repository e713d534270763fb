/*
 * These tests call the getSystem lookups with the game's index constants and compare the answers
 * with what Android or the Robolectric shadows report. An unknown index gives -1 for ints, "" for
 * strings and 0 for floats. The tests also cover the package, network and UTF-8 helpers.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** What the engine asks of the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void systemValuesByIndex() {
		NoFModBoot game = Game.start().get();

		assertEquals(0, game.getSystemInt(game.ANDROID_INT_ROTATION));
		assertEquals(game.getResources().getDisplayMetrics().widthPixels, game.getSystemInt(game.ANDROID_INT_DISPLAY_WIDTH));
		// The version code is 1 and the version name "1.0" for this build.
		assertEquals(1, game.getSystemInt(game.ANDROID_INT_VERSION_CODE));
		assertEquals(Build.VERSION.SDK_INT, game.getSystemInt(game.ANDROID_INT_SDK_VERSION));
		// The Facebook version reads -1, the same value an unknown index such as 99 gets.
		assertEquals(-1, game.getSystemInt(game.ANDROID_INT_FACEBOOK_VERSION));
		assertEquals(-1, game.getSystemInt(99));

		// The download cache size is computed from the StatFs numbers registered for that
		// directory.
		ShadowStatFs.registerStats(Environment.getDownloadCacheDirectory(), 100, 20, 10);
		assertEquals(4096L * 6, game.getSystemLong(game.ANDROID_LONG_DOWNLOAD_CACHE_SIZE));

		assertEquals(game.getFilesDir().getAbsolutePath(), game.getSystemString(game.ANDROID_STR_INTERNAL_PATH));
		assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), game.getSystemString(game.ANDROID_STR_EXTERNAL_PATH));
		assertEquals(game.getFilesDir().getAbsolutePath(), game.getInternalPath());
		assertEquals("1.0", game.getSystemString(game.ANDROID_STR_APP_VERSION));
		assertEquals("com.dorralio.mynhl2k17", game.getSystemString(game.ANDROID_STR_PACKAGE_NAME));
		assertEquals("", game.getSystemString(99));

		// A read-only mount counts as available but not writable, both through getSystemBool and
		// through the static helper.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertTrue(game.getSystemBool(game.ANDROID_BOOL_EXT_STORAGE_AVAIL));
		assertFalse(game.getSystemBool(game.ANDROID_BOOL_EXT_STORAGE_WRITABLE));
		assertFalse(CDAndroidJavaUtils.isExternalStorageWritable());
		// The first-run flag is true only on its first read; reading it records the run, so the
		// second read is false.
		assertTrue(game.getSystemBool(game.ANDROID_BOOL_IS_FIRST_RUN));
		assertFalse(game.getSystemBool(game.ANDROID_BOOL_IS_FIRST_RUN));
		assertFalse(game.getSystemBool(game.ANDROID_BOOL_IS_FINISHING));

		assertEquals(game.getResources().getDisplayMetrics().xdpi, game.getSystemFloat(game.ANDROID_FLOAT_XDPI), 0.001f);
		assertEquals(0f, game.getSystemFloat(99), 0f);
	}

	@Test
	public void packagesNetworksAndText() {
		NoFModBoot game = Game.start().get();
		// True for the game's own package, false for a package that is not installed.
		assertTrue(game.getActivityInfo("com.dorralio.mynhl2k17"));
		assertFalse(game.getActivityInfo("no.such.package"));

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network makes both checks true; the mobile network that follows keeps
		// the network available but not Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(game.isNetworkAvailable());
		assertTrue(game.isUsingWiFi());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(game.getSystemBool(game.ANDROID_BOOL_NETWORK_AVAIL));
		assertFalse(game.isUsingWiFi());
		// Both the active network info and the network list are cleared, so that neither check can
		// find a network.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		assertFalse(game.isNetworkAvailable());
		assertFalse(game.isUsingWiFi());

		// 0xC3 starts a two-byte UTF-8 sequence but 'b' cannot continue it, so NewStringUTF8 puts
		// U+FFFD in its place instead of failing.
		assertEquals("a\uFFFDb", game.NewStringUTF8(new byte[] {'a', (byte) 0xC3, 'b'}));
	}
}
