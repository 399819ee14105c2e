/*
 * Event posted when a fetch begins, ahead of its finished or failed event.
 */
package com.dralatec.leaderboards.events;

public class FetchFriendsStatesStartedEvent {
	private final int providerId;

	public FetchFriendsStatesStartedEvent(int providerId) {
		this.providerId = providerId;
	}

	public int getProviderId() {
		return providerId;
	}
}
