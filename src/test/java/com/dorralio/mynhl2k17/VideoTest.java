/*
 * Plays a clip through CDVideoViewActivity as the game starts it. It checks the loading dialog,
 * the start position, chapter stepping, position kept across pause and restore, and up navigation.
 * Each test builds the player from the intent that play gets from playVideo. click seeks the
 * controller's anchored VideoView, then invokes MediaController's private next or previous
 * listener by reflection, so chapter jumps are measured from a known position.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video player as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private Intent play(NoFModBoot game) {
		Bundle extras = new Bundle();
		extras.putString("url", "http://127.0.0.1/clip.mp4");
		// startAt is in seconds: the prepared player is expected at 12 × 1000 = 12000 ms.
		extras.putInt("startAt", 12);
		extras.putString("progressTitle", "Replay");
		extras.putString("progressLoadingMsg", "Loading...");
		CDVideoViewActivity.playVideo(game, extras);
		return shadowOf(game).getNextStartedActivity();
	}

	private void click(MediaController controller, String listener, int from) {
		VideoView video = (VideoView) ReflectionHelpers.getField(controller, "mAnchor");
		video.seekTo(from);
		((View.OnClickListener) ReflectionHelpers.getField(controller, listener)).onClick(null);
	}

	@Test
	public void playsFromStartAtAndStepsThroughChapters() {
		Intent intent = play(Game.start().get());
		assertEquals("com.dorralio.mynhl2k17.video.PLAY", intent.getAction());
		CDVideoViewActivity.clearChapters();
		// Chapters start at 0, 30 and 90 seconds, so the expected positions in milliseconds are
		// those times 1000.
		CDVideoViewActivity.addChapter("Intro", 0, 30);
		CDVideoViewActivity.addChapter("Goal", 30, 60);
		CDVideoViewActivity.addChapter("End", 90, 10);
		CDVideoViewActivity player = Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup().get();

		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Replay", shadowOf(loading).getTitle());
		assertEquals("Loading...", shadowOf(loading).getMessage());
		VideoView video = player.findViewById(R.id.videoview);
		assertEquals("http://127.0.0.1/clip.mp4", shadowOf(video).getVideoPath());
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		assertEquals(12000, video.getCurrentPosition());

		MediaController controller = ReflectionHelpers.getField(player, "mediaController");
		// From 45 s, next jumps to the following chapter start, 90 s (End), while previous goes to
		// Intro at 0 rather than to Goal's own start at 30 s.
		click(controller, "mNextListener", 45000);
		assertEquals(90000, video.getCurrentPosition());
		assertEquals("End", ShadowToast.getTextOfLatestToast());
		click(controller, "mPrevListener", 45000);
		assertEquals(0, video.getCurrentPosition());
		assertEquals("Intro", ShadowToast.getTextOfLatestToast());
		// With no chapter after End or before Intro, next from 95 s and previous from 10 s leave
		// the position where it was.
		click(controller, "mNextListener", 95000);
		assertEquals(95000, video.getCurrentPosition());
		click(controller, "mPrevListener", 10000);
		assertEquals(10000, video.getCurrentPosition());
	}

	@Test
	public void positionSurvivesPauseAndRestore() {
		Intent intent = play(Game.start().get());
		ActivityController<CDVideoViewActivity> controller = Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup();
		VideoView video = controller.get().findViewById(R.id.videoview);
		video.seekTo(20000);
		controller.pause();
		// Moving while paused is undone on resume, which returns to the 20 s held at pause.
		video.seekTo(0);
		controller.resume();
		assertEquals(20000, video.getCurrentPosition());

		video.seekTo(30000);
		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved).stop().destroy();
		VideoView restored = Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup(saved).get().findViewById(R.id.videoview);
		assertEquals(30000, restored.getCurrentPosition());
		shadowOf(restored).getOnPreparedListener().onPrepared(null);
		// The restored 30 s still stands after the player is prepared, so the 12 s startAt does
		// not override it.
		assertEquals(30000, restored.getCurrentPosition());
	}

	@Test
	public void loadingClosesOnFailureAndOnDestroy() {
		Intent intent = play(Game.start().get());
		ActivityController<CDVideoViewActivity> controller = Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		VideoView video = controller.get().findViewById(R.id.videoview);
		shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(loading.isShowing());

		controller = Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup();
		loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy();
		// Destroying the player closes a dialog that is still showing, since no error or prepare
		// came first.
		assertFalse(loading.isShowing());
	}

	@Test
	public void upLeadsBackToTheGame() {
		Intent intent = play(Game.start().get());
		CDVideoViewActivity player = Robolectric.buildActivity(CDVideoViewActivity.class, intent).setup().get();
		assertTrue((player.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		// Up resolves to NoFModBoot as the parent, and onNavigateUp returning true means the
		// navigation was carried out.
		assertEquals(NoFModBoot.class.getName(), player.getParentActivityIntent().getComponent().getClassName());
		assertTrue(player.onNavigateUp());
	}
}
