/*
 * These tests run getHTTPContent and postHTTPContent against an HttpServer on 127.0.0.1. The
 * server chooses its response from the path and keeps the last request's headers and body. Results
 * come from the deliverHTTPResults calls NativeEngine records. A GET streams its body as chunks on
 * code 199, then ends with one call whose data is null and which carries the status; a POST
 * answers in a single call with body and status.
 */
package com.dorralio.mynhl2k17;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import engine.NativeEngine;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTP through the game against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * URL.setURLStreamHandlerFactory throws if called a second time in the same JVM, so this
	 * static flag installs the factory once for all tests.
	 */
	private static boolean androidHttp = false;
	/**
	 * 5000 bytes of 'x', with 'a' and 'z' at the ends, so any loss at the start or end of the
	 * streamed copy shows up.
	 */
	private static final byte[] BIG = new byte[5000];
	private HttpServer server;
	private NoFModBoot game;
	private Headers requestHeaders;
	private byte[] requestBody;
	/**
	 * The latch holds /slow after its first half; tearDown counts it down, so a handler left
	 * waiting still finishes.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		// URLs open Android's own HttpURLConnection, as on the phone, not the JVM's
		if (!androidHttp) {
			// Only http goes to Android's handler; returning null for other protocols keeps the
			// JVM's default.
			URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new com.android.okhttp.HttpHandler() : null);
			androidHttp = true;
		}
		Arrays.fill(BIG, (byte) 'x');
		BIG[0] = 'a';
		BIG[4999] = 'z';
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requestHeaders = exchange.getRequestHeaders();
			requestBody = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			// /missing answers 404 and /broken 500, each with the body "boom".
			if (path.equals("/missing") || path.equals("/broken")) {
				byte[] body = "boom".getBytes();
				exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 500, body.length);
				exchange.getResponseBody().write(body);
			} else if (path.equals("/slow")) {
				// Length 0 makes the response chunked, so the first BIG flushes to the client
				// while the second waits on the latch.
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				out.write(BIG);
				out.flush();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
				out.write(BIG);
			} else if (exchange.getRequestMethod().equals("HEAD")) {
				// -1 sends the headers with no body, as a HEAD reply needs.
				exchange.sendResponseHeaders(200, -1);
			} else {
				// A GET gets BIG; any other method gets "got " followed by the body it sent.
				byte[] body = exchange.getRequestMethod().equals("GET") ? BIG : ("got " + new String(requestBody)).getBytes();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		game = Game.start().get();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	private int port() {
		return server.getAddress().getPort();
	}

	/** The final result of a request: data, status, message, headers, content type. */
	private Object[] result(long userPtr) throws Exception {
		// Waits for 1, then 2, then more calls, and scans each time for the first call for userPtr
		// whose status is not 199. Slots 1 to 5 hold data, status, message, headers and content
		// type. If the calls stop coming, Game.await fails the test.
		for (int i = 1; ; i++) {
			for (Object[] args : Game.await("deliverHTTPResults", i)) {
				if ((Long) args[0] == userPtr && ((Integer) args[2] != 199)) {
					return Arrays.copyOfRange(args, 1, 6);
				}
			}
		}
	}

	/**
	 * Joins this request's 199 chunks in arrival order and checks that none is longer than 2048
	 * bytes.
	 */
	private byte[] chunks(long userPtr) throws Exception {
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (Object[] args : NativeEngine.received("deliverHTTPResults")) {
			if ((Long) args[0] == userPtr && (Integer) args[2] == 199) {
				assertTrue(((byte[]) args[1]).length <= 2048);
				joined.write((byte[]) args[1]);
			}
		}
		return joined.toByteArray();
	}

	@Test
	public void getStreamsTheBodyInChunksThenTheStatus() throws Exception {
		game.getHTTPContent(1L, "127.0.0.1", "big", port(), false, "", "GET", 0);
		Object[] done = result(1L);

		assertArrayEquals(BIG, chunks(1L));
		// 5000 bytes in chunks of at most 2048 need at least 3 chunks, and the final status call
		// makes at least 4.
		assertTrue(NativeEngine.received("deliverHTTPResults").size() >= 4);
		assertNull(done[0]);
		assertEquals(200, done[1]);
		assertEquals("OK", done[2]);
		assertTrue(((String) done[3]).contains("Content-type:text/plain"));
		assertEquals("text/plain", done[4]);
		// The running task is registered first and then cleared with null, so no task for 1
		// remains.
		List<Object[]> registered = NativeEngine.received("setHTTPProcessInstance");
		assertNotNull(registered.get(0)[1]);
		assertNull(registered.get(1)[1]);
		assertNull(NativeEngine.httpProcess(1L));
		// parseHeaders' defaults, with every Accept type when no bit asks for one
		assertEquals("application/json, image/*, application/octet-stream, text/*", requestHeaders.getFirst("Accept"));
	}

	@Test
	public void headSendsNoChunkAndErrorsEndWithTheirStatus() throws Exception {
		// A HEAD given its own header string gets status 200 with no chunk, sends Accept-Charset
		// UTF-8 and does not send the default Accept list.
		game.getHTTPContent(2L, "127.0.0.1", "/big", port(), false, "Content-Length:9", "HEAD", 0);
		assertEquals(200, result(2L)[1]);
		assertEquals(0, chunks(2L).length);
		assertEquals("UTF-8", requestHeaders.getFirst("Accept-Charset"));
		assertTrue(!"application/json, image/*, application/octet-stream, text/*".equals(requestHeaders.getFirst("Accept")));

		// The path "missing" has no leading slash but still reaches /missing, and the 404 becomes
		// the final status.
		game.getHTTPContent(3L, "127.0.0.1", "missing", port(), false, "", "GET", 0);
		assertEquals(404, result(3L)[1]);
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		// /slow stops after its first half, so one chunk arrives while the task is still running.
		// The task is then cancelled through its registered instance, and the latch is released.
		game.getHTTPContent(5L, "127.0.0.1", "slow", port(), false, "", "GET", 0);
		Game.await("deliverHTTPResults", 1);
		game.cancelHTTPProcess(NativeEngine.httpProcess(5L), false);
		release.countDown();

		// The second registration for 5 is the clearing null.
		Object[] cleared = Game.await("setHTTPProcessInstance", 2).get(1);
		assertEquals(5L, cleared[0]);
		assertNull(cleared[1]);
		// The pause gives a late final call time to show up; every recorded call must still be a
		// 199 chunk, and less than the full 10000 bytes arrive.
		Thread.sleep(200);
		Game.await("deliverHTTPResults", 1);
		for (Object[] args : NativeEngine.received("deliverHTTPResults")) {
			assertEquals(199, args[2]);
		}
		assertTrue(chunks(5L).length < 2 * BIG.length);
	}

	@Test
	public void postSendsTheBodyAndHeadersAndGetsTheWholeAnswer() throws Exception {
		byte[] body = "score=3".getBytes();
		// The header string splits on newlines into name:value pairs. With flags 0x88 the server
		// also sees the Content-Type, Cache-Control, Accept and Accept-Encoding values checked
		// below.
		game.postHTTPContent(6L, "127.0.0.1", "save", port(), false, body, "X-Game:rink\nUser-Agent:tester", "POST", 0x88);
		Object[] done = result(6L);

		assertArrayEquals("got score=3".getBytes(), (byte[]) done[0]);
		assertEquals(200, done[1]);
		assertTrue(((String) done[3]).contains("Content-type:text/plain"));
		assertArrayEquals(body, requestBody);
		assertEquals("rink", requestHeaders.getFirst("X-Game"));
		assertEquals("tester", requestHeaders.getFirst("User-Agent"));
		assertEquals("application/octet-stream", requestHeaders.getFirst("Content-Type"));
		assertEquals("no-cache", requestHeaders.getFirst("Cache-Control"));
		assertEquals("application/json", requestHeaders.getFirst("Accept"));
		assertEquals("gzip", requestHeaders.getFirst("Accept-Encoding"));
		// A POST sends no chunks, only the one final call.
		assertEquals(1, NativeEngine.received("deliverHTTPResults").size());
	}

	@Test
	public void postDeliversErrorStatusesAndRefusedConnections() throws Exception {
		// A 500 still delivers the server's body along with its status.
		game.postHTTPContent(7L, "127.0.0.1", "broken", port(), false, new byte[1], "", "PUT", 0);
		Object[] done = result(7L);
		assertEquals(500, done[1]);
		assertArrayEquals("boom".getBytes(), (byte[]) done[0]);

		int closedPort;
		// Binding port 0 and then closing the socket leaves a port with no listener, and the
		// refused POST ends with status 1016.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		game.postHTTPContent(8L, "127.0.0.1", "save", closedPort, false, new byte[1], "", "POST", 0);
		assertEquals(1016, result(8L)[1]);
	}
}
