/*
 * Stand-in for the ad service behind TGSDK, which is not rebuilt here. Each app's scenes come from
 * ad_scenes.txt beside this file (one line a scene: app id, scene id, ad type), each scene's
 * creative is the placeholder image <scene id>.png beside it, and play shows nothing.
 */
package com.ixderia.sgsdk.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AdService {
	/** The app's scenes, each as {scene id, ad type}. */
	public static List<String[]> scenes(String appId) throws IOException {
		List<String[]> scenes = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				AdService.class.getResourceAsStream("ad_scenes.txt"), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length == 3 && fields[0].equals(appId)) {
					scenes.add(new String[] { fields[1], fields[2] });
				}
			}
		} finally {
			reader.close();
		}
		return scenes;
	}

	public static InputStream creative(String sceneId) throws IOException {
		InputStream in = AdService.class.getResourceAsStream(sceneId + ".png");
		if (in == null) {
			throw new IOException("no creative for scene " + sceneId);
		}
		return in;
	}

	/** Plays the scene's ad: shows nothing and returns as if it ran to its end. */
	public static void play(String sceneId) {
	}
}
