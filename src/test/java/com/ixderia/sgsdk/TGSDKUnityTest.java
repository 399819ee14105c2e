/*
 * Tests TGSDK end to end through the static TGSDKUnityMethods, with Robolectric hosting
 * TGSDKUnityActivity. Two channels are observed: messages the game receives, read from log lines
 * under the Unity tag, and lines the native tracker appends to the file named by SGTRACK_LOG.
 * Tests note the tracker log's length before acting and read only what is appended after it, and
 * unity() clears the captured log, so each read sees only new messages.
 */
package com.ixderia.sgsdk;

import static com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityMethods.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixderia.sgsdk.adsdk.TGCPADActivity;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TGSDKUnityTest {
	/**
	 * A missing SGTRACK_LOG variable makes File's constructor throw on null, failing class setup.
	 */
	private static final File TRACKER_LOG = new File(System.getenv("SGTRACK_LOG"));

	/** What the game received, as UnityPlayer logged it. */
	static List<String> unity() {
		List<String> messages = new ArrayList<String>();
		// Robolectric's ShadowLog captures android.util.Log calls, so the Unity-tagged ones show
		// what the game was sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		ShadowLog.clear();
		return messages;
	}

	/** The native tracker's lines written since its log had the given length. */
	static String trackerSince(long length) throws IOException {
		// The mark is a length taken before acting, so only lines appended since then come back.
		return new String(Files.readAllBytes(TRACKER_LOG.toPath()), "UTF-8").substring((int) length);
	}

	private ActivityController<TGSDKUnityActivity> startGame() {
		// setup runs create, start and resume, which inits from the manifest; the init message is
		// drained here.
		ActivityController<TGSDKUnityActivity> game = Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
		unity();
		return game;
	}

	@Test
	public void startInitialisesFromManifestAndPauseReachesTracker() throws IOException {
		long mark = TRACKER_LOG.length();
		ActivityController<TGSDKUnityActivity> game = Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
		assertEquals(Arrays.asList("TGSDK.onSDKInitSuccess()"), unity());
		game.pause();
		String tracker = trackerSince(mark);
		assertTrue(tracker, tracker.contains("InitSGDataTracker(demo-app, demo-game, demo-channel, 1.3.6.3, "));
		// Launch gives session start then foreground, and pause adds background, in that order.
		assertTrue(tracker, tracker.contains("StartSession()\nAppEnterForeground()\nAppEnterBackground()\n"));
	}

	@Test
	public void initWithParamsAndPlist() throws Exception {
		startGame();
		// The failure reaches the game with a Fail: prefix.
		initWithParams("", "g", "c");
		assertEquals(Arrays.asList("TGSDK.onSDKInitFailed(Fail:appId is empty)"), unity());

		File plist = File.createTempFile("tgsdk", ".plist");
		// The list holds appId, channelId and an extra theme key, but no gameId.
		Files.write(plist.toPath(), ("<plist><dict><key>appId</key><string>plist-app</string>"
				+ "<key>channelId</key><string>store</string><key>theme</key><string>dark</string></dict></plist>").getBytes("UTF-8"));
		initWithPlist(plist.getPath());
		assertEquals(Arrays.asList("TGSDK.onSDKInitSuccess()"), unity());
		assertEquals("dark", getSDKConfig("theme"));
		assertEquals("store", getSDKConfig("channelId"));
		try {
			// A missing file surfaces as IOException rather than a failure callback.
			initWithPlist(plist.getPath() + ".missing");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void counterCarriesJsonMetadataAndMalformedJsonIsStillSent() throws IOException {
		startGame();
		long mark = TRACKER_LOG.length();
		sendCounter("level_up", "{\"level\":3,\"mode\":\"hard\"}");
		sendCounter("broken", "{\"level\":");
		String tracker = trackerSince(mark);
		// Metadata order varies, so both orders are accepted; malformed JSON still sends the
		// counter, with empty metadata.
		assertTrue(tracker, tracker.matches("SendCounterWithMetaData\\(level_up\\) \\{(level=3, mode=hard|mode=hard, level=3)\\}\n"
				+ "SendCounterWithMetaData\\(broken\\) \\{\\}\n"));
	}

	@Test
	public void partnerAccounts() throws IOException {
		startGame();
		long mark = TRACKER_LOG.length();
		// Expected: the repeat register, the wrong-token login and the empty platform id fail, the
		// rest succeed, and only the failures reach the game, all through onSDKInitFailed.
		userPartnerRegister("p1", "secret");
		userPartnerRegister("p1", "other");
		userPartnerLogin("p1", "wrong");
		userPartnerLogin("p1", "secret");
		userPartnerBind("p1-alias", "token");
		userPartnerLogin("p1-alias", "token");
		userPlatformLogin("", "x");
		assertEquals(Arrays.asList("TGSDK.onSDKInitFailed(Fail:puid p1 is already registered)",
				"TGSDK.onSDKInitFailed(Fail:wrong puid or token)", "TGSDK.onSDKInitFailed(Fail:userId is empty)"), unity());
		// Only the register and the two successful logins touch the tracker; bind adds no line.
		assertEquals("RegisterUser(p1, demo-channel)\nSwitchUser(p1)\nSwitchUser(p1-alias)\n", trackerSince(mark));
	}

	@Test
	public void preloadBeforeInitFailsEveryType() {
		// Destroying clears the SDK's activity, so preload reports each type as uninitialized.
		startGame().pause().stop().destroy();
		preloadAd();
		assertEquals(Arrays.asList("TGSDK.onFailedVideo(Fail:SDK is not initialized)",
				"TGSDK.onFailedInterstitial(Fail:SDK is not initialized)",
				"TGSDK.onFailedRewardedVideo(Fail:SDK is not initialized)"), unity());
	}

	@Test
	public void preloadThenShowRewardedAd() {
		startGame();
		assertFalse(couldShowAd("cp_reward2"));
		preloadAd();
		// The preloaded scenes give one video and one rewarded scene and no interstitial.
		assertEquals(Arrays.asList("TGSDK.onReadyVideo(cp_video)", "TGSDK.onFailedInterstitial(Fail:no Interstitial scene is ready)",
				"TGSDK.onReadyRewardedVideo(cp_reward)"), unity());
		assertTrue(couldShowAd("cp_reward"));
		showAd("cp_reward");
		// The second show finds the scene consumed, so the callbacks below appear only once.
		showAd("cp_reward");
		assertEquals(Arrays.asList("TGSDK.onADShow(cp_reward)", "TGSDK.onVideoRewardSucess(cp_reward)",
				"TGSDK.onVideoRewardAward(cp_reward)", "TGSDK.onVideoRewardClose(cp_reward)", "TGSDK.onADClose(cp_reward)"), unity());
		assertFalse(couldShowAd("cp_reward"));
	}

	@Test
	public void cpViewTapAndCloseComeBackAsCounters() throws IOException {
		TGSDKUnityActivity game = startGame().get();
		preloadAd();
		long mark = TRACKER_LOG.length();
		// Runs the view twice: tapping the image, then the close button.
		for (int viewId : new int[] { R.id.adImage, R.id.closeBtn }) {
			showCPView("cp_video");
			Intent shown = shadowOf(game).getNextStartedActivityForResult().intent;
			assertEquals(getCPImagePath("cp_video"), shown.getStringExtra("file"));
			TGCPADActivity cp = Robolectric.buildActivity(TGCPADActivity.class, shown).setup().get();
			// The view shows the cached image, decoded 64 pixels wide.
			assertEquals(64, ((BitmapDrawable) ((ImageView) cp.findViewById(R.id.adImage)).getDrawable()).getBitmap().getWidth());
			cp.findViewById(viewId).performClick();
			assertTrue(cp.isFinishing());
			// Hands the view's result back to the game activity as Android would after it
			// finishes.
			shadowOf(game).receiveResult(shown, shadowOf(cp).getResultCode(), shadowOf(cp).getResultIntent());
		}
		// The tap became cp_click and the close cp_close, each tagged with the scene.
		assertEquals("SendCounterWithMetaData(cp_click) {sceneId=cp_video}\nSendCounterWithMetaData(cp_close) {sceneId=cp_video}\n",
				trackerSince(mark));
	}
}
