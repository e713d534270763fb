/*
 * Checks that allowDeviceToSleep sets and clears the window's keep-screen-on flag and that
 * controlSoftKeyboard shows and hides the soft keyboard through the input method service.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keeping the screen on and the soft keyboard. */
@RunWith(RobolectricTestRunner.class)
public class ScreenKeyboardTest {
	@Test
	public void sleepAndKeyboard() {
		NoFModBoot game = Game.start().get();
		game.allowDeviceToSleep(false);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		game.allowDeviceToSleep(true);
		// The flag is tested by masking, since other window flags may be set at the same time.
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		game.controlSoftKeyboard(true, 0, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		game.controlSoftKeyboard(false, 0, 0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(31, NativeEngine.received("deliverLong").get(0)[0]);
	}
}
