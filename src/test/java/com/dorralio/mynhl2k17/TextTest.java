/*
 * Checks the game's text rendering with native graphics, so glyphs are really drawn and measured.
 * The colour and grey bitmaps must agree and keep ink within the measured width, and the measuring
 * and wrapping calls must follow their flags.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text rendered and measured with real pixels and widths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {
	@Test
	public void bitmapsHoldTheTextInItsColour() {
		NoFModBoot game = Game.start().get();
		int[] argb = game.textAsBitmap("Hi", 20, 255, 255, 0, 0, 0, false, false, 60, 24, 0, 0);
		byte[] grey = game.textAsGreyBitmap("Hi", 20, 255, 255, 0, 0, 0, false, false, 60, 24, 0, 0);
		float width = game.textAsBitmapDimensions("Hi", 20, 0, false, false, -1, true, false)[0];

		assertEquals(60, argb[0]);
		assertEquals(24, argb[1]);
		// The colour array holds width and height first, then one ARGB int per pixel: 60 × 24 + 2
		// = 1442 entries; the grey array has no such header.
		assertEquals(60 * 24 + 2, argb.length);
		assertEquals(60 * 24, grey.length);
		int solid = 0;
		for (int i = 0; i < 60 * 24; i++) {
			int pixel = argb[i + 2];
			if (pixel == 0xFFFF0000) {
				solid++;
			}
			assertTrue(pixel == 0 || (pixel & 0xFFFFFF) == 0xFF0000);
			// Columns beyond the measured width plus one pixel of slack must stay fully
			// transparent.
			if (i % 60 > width + 1) {
				assertEquals(0, pixel);
			}
			// The grey bitmap covers what the colour one covers
			assertEquals(pixel >>> 24, grey[i] & 0xFF, 1);
		}
		assertTrue(solid > 5);
	}

	@Test
	public void dimensionsAndWrapping() {
		NoFModBoot game = Game.start().get();
		float[] trimmed = game.textAsBitmapDimensions("ab  ", 20, 0, false, false, 4, false, false);
		float[] whole = game.textAsBitmapDimensions("ab  ", 20, 0, false, false, 4, true, false);
		float ab = game.textAsBitmapDimensions("ab", 20, 0, false, false, -1, true, false)[0];
		assertEquals(ab, trimmed[0], 0.01f);
		assertTrue(whole[0] > trimmed[0]);
		assertTrue(trimmed[1] <= 20);
		assertEquals(trimmed[1], trimmed[3] - trimmed[2], 0.01f);

		float upToE = game.textAsBitmapDimensions("ab cd e", 20, 0, false, false, -1, true, false)[0];
		// In "ab cd ef", the width of "ab cd e" cannot hold "ef", so the break falls before the
		// space at index 5. Setting the ninth argument keeps that space (6), clearing the eighth
		// cuts inside the word (7), and a width of 1000 takes all 8 characters.
		assertEquals(5, game.calculateWrapLength("ab cd ef", -1, 20, 0, false, false, upToE, true, false, false, false));
		assertEquals(6, game.calculateWrapLength("ab cd ef", -1, 20, 0, false, false, upToE, true, true, false, false));
		assertEquals(7, game.calculateWrapLength("ab cd ef", -1, 20, 0, false, false, upToE, false, false, false, false));
		assertEquals(8, game.calculateWrapLength("ab cd ef", -1, 20, 0, false, false, 1000, true, false, false, false));
	}
}
