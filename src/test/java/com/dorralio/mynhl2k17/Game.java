package com.dorralio.mynhl2k17;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import engine.NativeEngine;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the game as the launcher does and waits for what the engine receives. */
final class Game {
	static ActivityController<NoFModBoot> start() {
		NativeEngine.reset();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(NoFModBoot.class, intent).setup();
	}

	/** Runs the main looper until the engine got at least count calls of that name. */
	static List<Object[]> await(String name, int count) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Object[]> found = NativeEngine.received(name);
			if (found.size() >= count) {
				return found;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("engine did not get " + count + " x " + name + ": " + NativeEngine.calls);
	}
}
