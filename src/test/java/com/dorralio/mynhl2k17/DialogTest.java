/*
 * These tests open the game's dialogs and read them through ShadowAlertDialog. They click buttons
 * or cancel, then use Game.await, which runs the main looper until the engine has received the
 * call each action posts.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The fatal error, the alert and finishing the game. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	@Test
	public void fatalErrorClosesWith26() {
		NoFModBoot game = Game.start().get();
		// The fatal error dialog cannot be cancelled, and its one button, "Close", delivers
		// boolean true on code 26.
		game.displayFatalError("Bad install");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("Bad install", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertArrayEquals(new Object[] {26, true}, Game.await("deliverBoolean", 1).get(0));
	}

	@Test
	public void alertGivesItsButtonOnCode57() {
		NoFModBoot game = Game.start().get();
		// Because buttons are given, this alert can be cancelled; the last argument becomes its
		// title.
		game.displayAlert("Quit?", "Yes", "No", "Back", "Leaving");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leaving", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Game.await("deliverLong", 1);
		// Cancelling is reported like a button: after the negative click's 2, it delivers 3 on
		// code 57.
		dialog.cancel();
		Game.await("deliverLong", 2);

		// With empty negative, neutral and title arguments, the alert cannot be cancelled and its
		// negative button is hidden.
		game.displayAlert("Saved", "OK", "", "", "");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// All three values are awaited before any is read, so their order is fixed: negative 2,
		// cancel 3, positive 1.
		assertEquals(3, Game.await("deliverLong", 3).size());
		assertArrayEquals(new Object[] {57, 2L}, NativeEngine.received("deliverLong").get(0));
		assertArrayEquals(new Object[] {57, 3L}, NativeEngine.received("deliverLong").get(1));
		assertArrayEquals(new Object[] {57, 1L}, NativeEngine.received("deliverLong").get(2));
	}

	@Test
	public void triggerFinishEndsTheGame() {
		NoFModBoot game = Game.start().get();
		game.triggerFinish();
		assertTrue(game.isFinishing());
	}
}
