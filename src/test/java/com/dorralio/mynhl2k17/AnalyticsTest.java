package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Analytics through the game's glue and the real Mixpanel library. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	/**
	 * Each entry is the request path, a space, then the JSON text of one data= field from the
	 * body.
	 */
	private final LinkedBlockingQueue<String> uploads = new LinkedBlockingQueue<String>();

	/** Mixpanel uploads to a server on this machine, never to its own. */
	private HttpServer localMixpanel(NoFModBoot game) throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the endpoint URLs are
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
				if (pair.startsWith("data=")) {
					String data = URLDecoder.decode(pair.substring(5), "UTF-8");
					// The data field is URL-decoded first; text that does not start with '[' is
					// taken as Base64, and the MIME decoder accepts the line breaks that Base64
					// text may carry.
					uploads.add(exchange.getRequestURI().getPath() + " " + (data.startsWith("[") ? data : new String(Base64.getMimeDecoder().decode(data))));
				}
			}
			// Every upload gets status 200 with the one-byte body "1".
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('1');
			exchange.close();
		});
		server.start();
		String here = "http://127.0.0.1:" + server.getAddress().getPort();
		Bundle config = new Bundle();
		// Both the main and the fallback endpoint of Events, People and Decide point here, so no
		// upload can leave this machine.
		for (String endpoint : new String[] {"Events", "People", "Decide"}) {
			config.putString("com.mixpanel.android.MPConfig." + endpoint + "Endpoint", here + "/" + endpoint);
			config.putString("com.mixpanel.android.MPConfig." + endpoint + "FallbackEndpoint", here + "/" + endpoint);
		}
		// With the decide checker and the app-open event turned off, only the glue's own calls
		// produce uploads.
		config.putBoolean("com.mixpanel.android.MPConfig.DisableDecideChecker", true);
		config.putBoolean("com.mixpanel.android.MPConfig.DisableAppOpenEvent", true);
		// The bundle replaces the app's application meta-data, where Mixpanel looks up these
		// MPConfig keys.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = config;
		return server;
	}

	@Test
	public void sessionEventsPeopleAndFlushOnPause() throws Exception {
		ActivityController<NoFModBoot> controller = Game.start();
		NoFModBoot game = controller.get();
		HttpServer server = localMixpanel(game);
		CDMixPanelGlue glue = game.mMixPanelGlue;
		// This event comes before startSession and must never be uploaded. The two dimensions
		// added here only become super properties once the session starts.
		glue.trackEvent("before_session", null);
		glue.addCustomDimension(0, "team", "home");
		glue.addCustomDimension(1, "mode", "career");
		glue.startSession("token1");
		MixpanelAPI mixpanel = MixpanelAPI.getInstance(game, "token1");
		assertEquals("home", mixpanel.getSuperProperties().getString("team"));
		// setCustomDimension replaces the value at an existing index. An addCustomDimension after
		// the session has started registers at once.
		glue.setCustomDimension(1, "online");
		glue.addCustomDimension(2, "level", "3");
		assertEquals("online", mixpanel.getSuperProperties().getString("mode"));
		assertEquals("3", mixpanel.getSuperProperties().getString("level"));

		glue.setPlayerID("player-7");
		assertEquals("player-7", mixpanel.getDistinctId());
		assertEquals("player-7", mixpanel.getPeople().getDistinctId());
		// Timing the event before tracking it adds $duration to the match properties.
		glue.timeEvent("match");
		Bundle match = new Bundle();
		match.putInt("goals", 3);
		// A null value is still sent: rival and promo arrive as JSON null.
		match.putString("rival", null);
		glue.trackEvent("match", match);
		Bundle charge = new Bundle();
		charge.putString("sku", "coins");
		charge.putString("promo", null);
		glue.trackPurchase(0.99, charge);
		glue.setProfileString("name", "Ann");
		glue.setProfileValue("wins", 5L);
		// Nothing else here asks for a flush, so the polling loop below depends on the pause
		// sending the queued data.
		controller.pause();

		String events = "";
		String people = "";
		JSONObject properties = null;
		// The loop ends only when the match properties are found and the people uploads hold
		// $amount; each poll waits up to 20 seconds, and a timeout fails the test.
		for (String upload; properties == null || !people.contains("$amount"); ) {
			upload = uploads.poll(20, TimeUnit.SECONDS);
			assertNotNull("Mixpanel uploaded nothing more", upload);
			if (upload.startsWith("/Events")) {
				events += upload;
				// substring(8) drops the 7-character "/Events" path and the space after it.
				JSONArray batch = new JSONArray(upload.substring(8));
				for (int i = 0; i < batch.length(); i++) {
					if (batch.getJSONObject(i).getString("event").equals("match")) {
						properties = batch.getJSONObject(i).getJSONObject("properties");
					}
				}
			} else {
				people += upload;
			}
		}
		server.stop(0);
		assertFalse(events.contains("before_session"));
		// The Bundle int 3 reaches Mixpanel as the string "3".
		assertEquals("3", properties.get("goals"));
		assertEquals("online", properties.get("mode"));
		assertTrue(properties.isNull("rival") && properties.has("rival"));
		assertEquals("player-7", properties.get("distinct_id"));
		assertTrue(properties.has("$duration"));
		assertTrue(people.contains("\"name\":\"Ann\""));
		assertTrue(people.contains("\"wins\":5"));
		assertTrue(people.contains("\"$amount\":0.99"));
		assertTrue(people.contains("\"sku\":\"coins\""));
		assertTrue(people.contains("\"promo\":null"));
		assertTrue(people.contains("\"$distinct_id\":\"player-7\""));
	}
}
