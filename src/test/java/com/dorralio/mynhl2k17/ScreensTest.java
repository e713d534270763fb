/*
 * Checks two screens the game opens: a web view activity started from openWebBrowser's intent, and
 * a CDSurfaceTexture whose new frames are passed to NativeEngine. The web view test builds the
 * activity from the recorded intent itself, as Robolectric only records started activities.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.webkit.WebView;

import engine.NativeEngine;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The web view screen and the video texture. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void webViewLoadsTheUrlAndKeepsLinksInside() {
		NoFModBoot game = Game.start().get();
		game.openWebBrowser("http://127.0.0.1/news", true);
		Intent intent = shadowOf(game).getNextStartedActivity();
		WebView web = Robolectric.buildActivity(CDWebViewActivity.class, intent).setup().get().findViewById(R.id.webview);

		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// Returning true means the view handles the link itself, and the next assertion shows it
		// then loads it in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/story"));
		assertEquals("http://127.0.0.1/story", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void eachNewFrameReachesTheEngineOn58() {
		Game.start();
		CDSurfaceTexture texture = new CDSurfaceTexture(7);
		// What the native side does when a frame arrives
		ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
				ClassParameter.from(WeakReference.class, new WeakReference<SurfaceTexture>(texture)));
		// The frame listener runs from a handler message, so the main looper is idled before
		// reading the engine's calls.
		shadowOf(Looper.getMainLooper()).idle();

		Object[] frame = NativeEngine.received("deliverObject").get(0);
		assertEquals(58, frame[0]);
		assertSame(texture, frame[1]);
	}
}
