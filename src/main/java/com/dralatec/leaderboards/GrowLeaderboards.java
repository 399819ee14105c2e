package com.dralatec.leaderboards;

import com.dralatec.BusProvider;
import com.dralatec.DralatecUtils;
import com.dralatec.highway.HighwayDependencies;
import com.dralatec.leaderboards.events.FetchFriendsStatesFailedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesFinishedEvent;
import com.dralatec.leaderboards.events.FetchFriendsStatesStartedEvent;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GrowLeaderboards starts fetch jobs for friends' states and posts the results
 * as events on the event bus.
 *
 * You can obtain a single instance of this class by calling {@link #getInstance()}
 *
 */
public class GrowLeaderboards {

	private static final String TAG = "DRALATEC GrowLeaderboards";

	private boolean queryDisabled = false;
	private ProviderValidator provider = null;
    private static GrowLeaderboards instance = null;

    public GrowLeaderboards() {
        DralatecUtils.LogDebug(TAG, "Grow Leaderboards is initializing...");

        // When dependencies are missing the instance is still created, but the query is disabled
        // at once, so every later fetch returns false.
        if (!this.checkDependencies()) {
            this.shutDownQuery();
        }
    }

	private void postStarted(int providerId) {
		DralatecUtils.LogDebug(TAG, "Query friends states started for " + providerId);
		BusProvider.getInstance().post(new FetchFriendsStatesStartedEvent(providerId));
	}

	private void postFailed(int providerId, String error) {
		DralatecUtils.LogDebug(TAG, "Query friends states failed for " + providerId + ": " + error);
		BusProvider.getInstance().post(new FetchFriendsStatesFailedEvent(providerId, error));
	}

	private void postFinished(int providerId, JSONArray friendsJson) {
		DralatecUtils.LogDebug(TAG, "Query friends states finished for " + providerId);
		List<FriendState> friendStatesList = new ArrayList<FriendState>();

		// A null array still posts a finished event, with an empty list rather than a failure.
		if (friendsJson != null) {
			for (int i = 0; i < friendsJson.length(); i++) {
				// A bad entry is logged and skipped while the rest are still parsed, so the list
				// can be shorter than the array.
				try {
					JSONObject jsonUser = friendsJson.getJSONObject(i);

					FriendState friend = new FriendState(jsonUser);
					friendStatesList.add(friend);
				} catch (JSONException e) {
					DralatecUtils.LogError(TAG,"Unable to parse user from the server: " + e.getLocalizedMessage());
				}
			}
		}

		BusProvider.getInstance().post(new FetchFriendsStatesFinishedEvent(providerId, friendStatesList));
	}

	/**
	 * This method is called before any public method starts an operation.
	 * @return true if you are allowed to run the operation. otherwise, false
	 */
	private synchronized boolean canStartOperation() {
		if (queryDisabled){
			DralatecUtils.LogError(TAG, "Unable to start operation, since query is disabled");
			return false;
		}

		return true;
	}

	/**
	 * Shuts Query down if the server answered with 403 Forbidden.
	 *
	 * @param response - the server response to be tested
	 * @return true if status code was 403
	 */
	private boolean handleForbidden(HttpResponse response) {
		// A null response maps to -1, so it is never treated as forbidden.
		int code = (response != null) ? response.getStatusLine().getStatusCode() : -1;

		if (code == 403){
			DralatecUtils.LogError(TAG, "This application is not allowed use Query, shutting down Query!");
			// Nothing here clears queryDisabled, so after a 403 this instance refuses every fetch.
			this.shutDownQuery();
			return true;
		}

		return false;
	}

	private void shutDownQuery(){
		DralatecUtils.LogDebug(TAG, "Shutting Query down!");

		queryDisabled = true;
	}

	/**
	 * Checks all dependencies for starting Query query operations.
	 * If any is wrong, Query will fail!
	 *
	 * @return true only if all dependencies are met
	 */
	private boolean checkDependencies() {

		DralatecUtils.LogDebug(TAG, "Checking Query dependencies...");

		boolean ok = HighwayDependencies.areMet();

		if (ok){
			DralatecUtils.LogDebug(TAG, "All dependencies have been located, Query will be initialized");
			// provider stays null when dependencies are missing. fetchFriendsStates only reaches
			// it after canStartOperation has passed, and that cannot happen in that case because
			// the query was disabled in the constructor.
			provider = new ProviderValidator();
		} else {
			DralatecUtils.LogError(TAG, "Unable to find all dependencies for Query, Query will be disabled!");
		}

		return ok;
	}

	/**
     * Gets the singleton instance of {@link #GrowLeaderboards()}.
     *
     * @return The singleton instance of {@link #GrowLeaderboards()}
     */
    public static GrowLeaderboards getInstance() {
        // Locking on the class makes concurrent first calls build one instance only.
        synchronized(GrowLeaderboards.class) {
            if (instance == null) {
                instance = new GrowLeaderboards();
            }
        }
        return instance;
    }

    /**
	 * Asynchronously requests the states of the given friends for the given provider.
	 *
	 * @param providerId the provider that we want to query the friends for
	 * @param friendIds the identifiers that we want to get states for
	 * @return true is asynchronous operation was started
	 */
	public synchronized boolean fetchFriendsStates(int providerId, final List<String> friendIds) {
		if (!canStartOperation()){
			return false;
		} else if (!provider.isValid(providerId)) {
			DralatecUtils.LogError(TAG, "Unable to start fetch friends' state query, since provider: " + providerId + " is not valid");
			return false;
		}

		// The started event is posted on the caller's thread before the worker thread starts, so
		// listeners always receive it before anything the worker posts.
		postStarted(providerId);

		(new Thread(new FetchFriendsStatesRunnable(this, providerId, friendIds))).start();

		return true;
	}

	/**
	 * Asks the Highway server for the friends' states and posts the outcome through the owner.
	 */
	private static class FetchFriendsStatesRunnable implements Runnable {
		private final GrowLeaderboards owner;
		private final int providerId;
		private final List<String> friendIds;

		FetchFriendsStatesRunnable(GrowLeaderboards owner, int providerId, List<String> friendIds) {
			this.owner = owner;
			this.providerId = providerId;
			this.friendIds = friendIds;
		}

		@Override
		public void run() {
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				String url = HighwayDependencies.getUrl() + "/friends/states?providerId=" + providerId
						+ "&friendIds=" + URLEncoder.encode(TextUtils.join(",", friendIds), "UTF-8");
				HttpResponse response = client.execute(new HttpGet(url));
				int code = response.getStatusLine().getStatusCode();
				if (owner.handleForbidden(response)) {
					owner.postFailed(providerId, "Forbidden (403)");
				} else if (code != 200) {
					owner.postFailed(providerId, "Unexpected status code " + code);
				} else {
					owner.postFinished(providerId, new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8")));
				}
			} catch (IOException e) {
				owner.postFailed(providerId, e.getMessage());
			} catch (JSONException e) {
				owner.postFailed(providerId, e.getMessage());
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
