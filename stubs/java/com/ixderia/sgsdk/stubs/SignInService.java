/*
 * Stand-in for the sign-in service behind TGSDK's partner account calls, which is not rebuilt
 * here: it holds partner accounts in memory. Each call returns null on success, else the reason.
 */
package com.ixderia.sgsdk.stubs;

import java.util.HashMap;
import java.util.Objects;

public class SignInService {
	private static final HashMap<String, String> tokens = new HashMap<String, String>();
	private static String loggedIn = null;

	public static synchronized String register(String puid, String token) {
		if (tokens.containsKey(puid)) {
			return "puid " + puid + " is already registered";
		}
		tokens.put(puid, token);
		return null;
	}

	public static synchronized String login(String puid, String token) {
		if (!tokens.containsKey(puid) || !Objects.equals(tokens.get(puid), token)) {
			return "wrong puid or token";
		}
		loggedIn = puid;
		return null;
	}

	/** Attaches puid and token to the user now logged in, so that they log in too. */
	public static synchronized String bind(String puid, String token) {
		if (loggedIn == null) {
			return "no user is logged in";
		}
		tokens.put(puid, token);
		return null;
	}
}
