/*
 * Event carrying the parsed friend states of a successful fetch for one provider; the test shows
 * server entries lacking a profileId left out of the list.
 */
package com.dralatec.leaderboards.events;

import com.dralatec.leaderboards.FriendState;

import java.util.List;

public class FetchFriendsStatesFinishedEvent {
	private final int providerId;
	private final List<FriendState> friendsStates;

	public FetchFriendsStatesFinishedEvent(int providerId, List<FriendState> friendsStates) {
		this.providerId = providerId;
		this.friendsStates = friendsStates;
	}

	public int getProviderId() {
		return providerId;
	}

	public List<FriendState> getFriendsStates() {
		return friendsStates;
	}
}
