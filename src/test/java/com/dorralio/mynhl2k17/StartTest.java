/*
 * Checks what creating the launcher activity sets up: it becomes the game instance, puts its
 * focusable current view first in the content frame, and creates mPurchaseGlue, mMixPanelGlue and
 * mAdColonyGlue.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsTheGameWithItsViewAndGlues() {
		NoFModBoot game = Game.start().get();

		assertSame(game, LifeCycleEvents.getGameInstance());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertSame(game.getCurrentView(), content.getChildAt(0));
		assertNotNull(game.mPurchaseGlue);
		assertNotNull(game.mMixPanelGlue);
		assertNotNull(game.mAdColonyGlue);
		// The purchase glue asked the engine for the key while the game was created
		assertEquals("returnGooglePlayPublicKey", NativeEngine.calls.get(0).name);
		assertTrue(game.getCurrentView().isFocusable());
	}
}
