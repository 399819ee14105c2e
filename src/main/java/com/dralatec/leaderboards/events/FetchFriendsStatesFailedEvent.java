/*
 * Event for a friends-states fetch that failed for one provider; the test expects the description
 * to contain the HTTP status, such as 500.
 */
package com.dralatec.leaderboards.events;

public class FetchFriendsStatesFailedEvent {
	private final int providerId;
	private final String errorDescription;

	public FetchFriendsStatesFailedEvent(int providerId, String errorDescription) {
		this.providerId = providerId;
		this.errorDescription = errorDescription;
	}

	public int getProviderId() {
		return providerId;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
