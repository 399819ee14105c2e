package com.dralatec.highway;

/**
 * The Highway server's address is the setting dralatec.highway.url (a Java system property).
 */
public class HighwayDependencies {
	public static String getUrl() {
		return System.getProperty("dralatec.highway.url");
	}

	public static boolean areMet() {
		String url = getUrl();
		return url != null && url.length() > 0;
	}
}
