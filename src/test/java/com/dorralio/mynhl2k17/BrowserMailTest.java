/*
 * These tests check the game's browser and mail entry points. They read the intents it starts
 * through the shadow activity, and they register handler apps in Robolectric's package manager so
 * the lookup methods have something to find.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The browser, embedded or outside, and mail. */
@RunWith(RobolectricTestRunner.class)
public class BrowserMailTest {
	@Test
	public void openWebBrowserEmbeddedOrOutside() {
		NoFModBoot game = Game.start().get();
		// With embedded true the URL goes to CDWebViewActivity in the param_url extra, and the
		// call returns true.
		assertTrue(game.openWebBrowser("http://127.0.0.1/news", true));
		Intent embedded = shadowOf(game).getNextStartedActivity();
		assertEquals(CDWebViewActivity.class.getName(), embedded.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news", embedded.getStringExtra("param_url"));

		// With embedded false the intent is an implicit ACTION_VIEW with no component, so the
		// system chooses the app.
		game.openWebBrowser("http://127.0.0.1/shop", false);
		Intent outside = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/shop"), outside.getData());
		assertNull(outside.getComponent());
	}

	@Test
	public void browserAndMailHandlersAreFound() {
		NoFModBoot game = Game.start().get();
		// The shadow package manager starts with no handling activities, so both checks are false
		// until handlers are added.
		assertFalse(game.hasBrowserIntent("http://127.0.0.1/"));
		assertFalse(game.isMailClientPresent());

		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		// The http scheme and the DEFAULT category let this filter match an implicit VIEW of an
		// http URL.
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		browser.addDataScheme("http");
		ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Main");
		pm.addActivityIfNotPresent(browserApp);
		pm.addIntentFilterForActivity(browserApp, browser);
		// The mail app is found only through an ACTION_SEND_MULTIPLE filter with the
		// message/rfc822 type.
		IntentFilter mail = IntentFilter.create(Intent.ACTION_SEND_MULTIPLE, "message/rfc822");
		ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Main");
		pm.addActivityIfNotPresent(mailApp);
		pm.addIntentFilterForActivity(mailApp, mail);
		assertTrue(game.hasBrowserIntent("http://127.0.0.1/"));
		assertTrue(game.isMailClientPresent());
	}

	@Test
	public void sendEmailOffersAChooserWithTheAttachment() throws Exception {
		NoFModBoot game = Game.start().get();
		// The last argument is written to a file that is attached as a stream; the mail intent
		// reaches the user wrapped in a chooser.
		game.sendEmail("Bug", "It broke", "help@example.org", "log line");

		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Reading the file named by the stream URI shows the attachment holds exactly the text
		// passed in.
		assertEquals("log line", new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath())));
	}
}
