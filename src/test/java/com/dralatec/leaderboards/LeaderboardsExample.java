/*
 * Demonstrates the subscriber side of a fetch: three handlers print the started, failed and
 * finished events, while run() serves friend states from a data file on a free loopback port,
 * points the Highway address at it, fetches through the shared GrowLeaderboards instance, and
 * waits for an outcome before cleaning up.
 */
package com.dralatec.leaderboards;

import com.dralatec.BusProvider;
import com.dralatec.highway.stubs.HighwayServer;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;
import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An app fetching two friends' states (one unknown to the server) from the Highway stand-in.
 * Run: mvn -B test -Dtest=LeaderboardsExample
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsExample {
	/**
	 * Counted down by either outcome event, so run() stops waiting at whichever arrives.
	 */
	private final CountDownLatch done = new CountDownLatch(1);

	@Subscribe
	public void onStarted(FetchFriendsStatesStartedEvent event) {
		System.out.println("Started for provider " + event.getProviderId());
	}

	@Subscribe
	public void onFailed(FetchFriendsStatesFailedEvent event) {
		System.out.println("Failed: " + event.getErrorDescription());
		done.countDown();
	}

	@Subscribe
	public void onFinished(FetchFriendsStatesFinishedEvent event) {
		for (FriendState state : event.getFriendsStates()) {
			System.out.println("Friend " + state.getProfileId() + ": last world " + state.getLastCompletedWorld()
					+ ", records " + state.getRecords());
		}
		done.countDown();
	}

	@Test
	public void run() throws Exception {
		// Port 0 picks a free port; the data file path is relative to the working directory.
		HttpServer server = HighwayServer.start(0, new File("stubs/highway-friends.txt"));
		System.setProperty("dralatec.highway.url", "http://127.0.0.1:" + server.getAddress().getPort());
		BusProvider.getInstance().register(this);
		// The server leaves out friends it holds no state for, so the finished event lists only
		// the known ones.
		GrowLeaderboards.getInstance().fetchFriendsStates(ProviderValidator.FACEBOOK, Arrays.asList("alice", "dave"));
		// After 10 seconds without an outcome the wait ends anyway and cleanup proceeds.
		done.await(10, TimeUnit.SECONDS);
		BusProvider.getInstance().unregister(this);
		server.stop(0);
	}
}
