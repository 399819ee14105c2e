/*
 * Runs GrowLeaderboards.fetchFriendsStates against a loopback HTTP server whose status and body
 * each test sets, and captures every event the bus delivers. Setup registers with the bus and
 * points the Highway address at the server before any fetch, and teardown undoes both. Tests read
 * events in arrival order through next(), expecting a started event first, then a finished or
 * failed one.
 */
package com.dralatec.leaderboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralatec.BusProvider;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowLeaderboardsTest {
	/**
	 * Blocking and thread-safe, so next() can await events posted on another thread.
	 */
	private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads status and body and writes query while
	 * the test thread does the reverse.
	 */
	private volatile int status = 200;
	private volatile String body = "[]";
	private volatile String query;

	/**
	 * Subscribed to Object, so Otto delivers events of every type here.
	 */
	@Subscribe
	public void onEvent(Object event) {
		events.add(event);
	}

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free loopback port; the address set below reads the actual
		// one.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Records the raw query of the latest request for the test to check.
				query = exchange.getRequestURI().getQuery();
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		// HighwayDependencies reads this property, so fetches target this server until teardown
		// clears it.
		System.setProperty("dralatec.highway.url", "http://127.0.0.1:" + server.getAddress().getPort());
		BusProvider.getInstance().register(this);
	}

	@After
	public void stop() {
		// Unregistering keeps later tests' events out of this instance's queue.
		BusProvider.getInstance().unregister(this);
		server.stop(0);
		System.clearProperty("dralatec.highway.url");
	}

	private Object next() throws InterruptedException {
		// Returns null when nothing arrives within 10 seconds.
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void fetchPostsStartedThenFinishedSkippingEntriesWithoutProfileId() throws Exception {
		// One complete entry and one with no profileId; only the complete one should come back.
		body = "[{\"profileId\":\"ann\",\"lastCompletedWorld\":\"w2\",\"records\":{\"score\":12}},{\"records\":{}}]";
		assertTrue(new GrowLeaderboards().fetchFriendsStates(ProviderValidator.FACEBOOK, Arrays.asList("ann", "ben")));
		assertEquals(ProviderValidator.FACEBOOK, ((FetchFriendsStatesStartedEvent) next()).getProviderId());
		List<FriendState> states = ((FetchFriendsStatesFinishedEvent) next()).getFriendsStates();
		// The request carries the numeric provider id and the friend ids comma-joined in list
		// order.
		assertEquals("providerId=0&friendIds=ann,ben", query);
		assertEquals(1, states.size());
		assertEquals("ann", states.get(0).getProfileId());
		assertEquals("w2", states.get(0).getLastCompletedWorld());
		assertEquals(12.0, states.get(0).getRecords().get("score"), 0);
	}

	@Test
	public void errorStatusFailsAndForbiddenShutsQueryDown() throws Exception {
		GrowLeaderboards leaderboards = new GrowLeaderboards();
		status = 500;
		assertTrue(leaderboards.fetchFriendsStates(ProviderValidator.GOOGLE, Arrays.asList("ann")));
		// Discards the started event.
		next();
		assertTrue(((FetchFriendsStatesFailedEvent) next()).getErrorDescription().contains("500"));
		// A 500 fails only that fetch; after a 403 the same instance refuses further fetches and
		// returns false.
		status = 403;
		assertTrue(leaderboards.fetchFriendsStates(ProviderValidator.GOOGLE, Arrays.asList("ann")));
		next();
		assertTrue(next() instanceof FetchFriendsStatesFailedEvent);
		assertFalse(leaderboards.fetchFriendsStates(ProviderValidator.GOOGLE, Arrays.asList("ann")));
	}

	@Test
	public void invalidProviderOrUnsetAddressRefusesFetch() throws Exception {
		// 99 is none of the accepted provider ids 0, 2 or 5.
		assertFalse(new GrowLeaderboards().fetchFriendsStates(99, Arrays.asList("ann")));
		// Without the address set, a valid provider is refused too.
		System.clearProperty("dralatec.highway.url");
		assertFalse(new GrowLeaderboards().fetchFriendsStates(ProviderValidator.FACEBOOK, Arrays.asList("ann")));
		// Refused fetches post no events at all, not even a started one.
		assertNull(events.poll(200, TimeUnit.MILLISECONDS));
	}
}
