/*
 * Checks that the engine's thread can open, bump and relabel a progress dialog while only the main
 * thread touches its views. It also checks that accelerometer readings reach NativeEngine with the
 * display rotation until the sensor is disabled. Engine-side calls run on a plain thread that is
 * joined before the main looper is idled, so queued view work runs at a known point.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import engine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The progress dialog and the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class ProgressSensorTest {
	@Test
	public void progressKeepsEarlyBumps() throws Exception {
		final NoFModBoot game = Game.start().get();
		// The engine's thread: the dialog is made later, on the main thread
		Thread engine = new Thread(() -> {
			game.showProgressDialog("Loading", 100, true);
			// Bumped before the main thread has made the dialog; it must still count, so 5 here
			// plus 10 below gives the 15 checked later.
			game.bumpProgressDialog(5);
		});
		engine.start();
		engine.join();
		shadowOf(Looper.getMainLooper()).idle();
		game.bumpProgressDialog(10);

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(15, dialog.getProgress());
		assertEquals(100, dialog.getMax());
		TextView message = dialog.findViewById(android.R.id.message);
		engine = new Thread(() -> game.setProgressDialogMessage("Almost"));
		engine.start();
		engine.join();
		// Views change only on the main thread, never on the engine's
		assertEquals("Loading", message.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Almost", message.getText().toString());
		// Called on the main thread, so the dialog is expected hidden at once, with no idle first.
		game.hideProgressDialog();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void readingsReachTheEngineWithTheRotation() {
		NoFModBoot game = Game.start().get();
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		shadowOf(((WindowManager) game.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);

		game.createAccelerometerInstance(true);
		assertTrue(shadowSensors.hasListener(game));
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1f, 2f, 9.8f}).setTimestamp(42L).build();
		shadowSensors.sendSensorEventToListeners(event);
		// The expected arguments are the sensor type, timestamp 42, then x, y and z as sent, then
		// the rotation set above, so the values are forwarded unchanged with the rotation beside
		// them.
		assertArrayEquals(new Object[] {Sensor.TYPE_ACCELEROMETER, 42L, 1f, 2f, 9.8f, Surface.ROTATION_90},
				NativeEngine.received("onSensorChanged").get(0));

		game.disableAccelerometer();
		assertFalse(shadowSensors.hasListener(game));
		shadowSensors.sendSensorEventToListeners(event);
		// The event sent after disabling is not recorded, so only the one earlier reading remains.
		assertEquals(1, NativeEngine.received("onSensorChanged").size());
	}
}
