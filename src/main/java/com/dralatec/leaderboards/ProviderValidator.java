package com.dralatec.leaderboards;

/**
 * The social providers whose friends can be queried.
 */
public class ProviderValidator {
	public static final int FACEBOOK = 0;
	public static final int GOOGLE = 2;
	public static final int TWITTER = 5;

	public boolean isValid(int providerId) {
		return providerId == FACEBOOK || providerId == GOOGLE || providerId == TWITTER;
	}
}
