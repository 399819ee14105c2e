/*
 * Walks one game session through the whole plug-in surface: launch, re-init, a counter and config,
 * account calls, preload and a rewarded show, then a cross-promotion tap fed back as an activity
 * result, and finally shutdown. It asserts nothing; what it yields is the printed Unity messages
 * and tracker lines gathered after the run.
 */
package com.ixderia.sgsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixderia.sgsdk.adsdk.TGCPADActivity;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityActivity;
import com.ixderia.sgsdk.tgsdklib.unity.TGSDKUnityMethods;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The plug-in as a game runs it: Android launches TGSDKUnityActivity, and the game's C# calls
 * TGSDKUnityMethods. Prints what Unity received and the native tracker's lines.
 * Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// Notes the tracker log's length so only this run's lines are printed.
		long mark = new File(System.getenv("SGTRACK_LOG")).length();
		// Launching already inits from the manifest; the explicit init below runs on top of it.
		ActivityController<TGSDKUnityActivity> game = Robolectric.buildActivity(TGSDKUnityActivity.class).setup();
		TGSDKUnityMethods.initWithParams("demo-app", "demo-game", "demo-channel");
		TGSDKUnityMethods.sendCounter("level_up", "{\"level\":\"3\"}");
		TGSDKUnityMethods.setSDKConfig("theme", "dark");
		System.out.println("getSDKConfig(theme) = " + TGSDKUnityMethods.getSDKConfig("theme"));
		TGSDKUnityMethods.userPartnerRegister("player-1", "token-1");
		TGSDKUnityMethods.userPartnerLogin("player-1", "token-1");
		TGSDKUnityMethods.userPartnerBind("player-1-alias", "token-2");
		// Platform calls pass extData {} and get it echoed back on success.
		TGSDKUnityMethods.userPlatformRegister("game-user-7", "{}");
		TGSDKUnityMethods.userPlatformLogin("game-user-7", "{}");
		TGSDKUnityMethods.preloadAd();
		System.out.println("couldShowAd(cp_reward) = " + TGSDKUnityMethods.couldShowAd("cp_reward"));
		// The rewarded scene can be shown once, after the preload above.
		TGSDKUnityMethods.showAd("cp_reward");
		TGSDKUnityMethods.showCPView("cp_video");
		Intent shown = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		TGCPADActivity cp = Robolectric.buildActivity(TGCPADActivity.class, shown).setup().get();
		cp.findViewById(R.id.adImage).performClick();
		// Delivers the view's result to the game activity as Android would after the tap.
		shadowOf(game.get()).receiveResult(shown, shadowOf(cp).getResultCode(), shadowOf(cp).getResultIntent());
		// Pause reaches the tracker as a background event, and destroy clears the SDK's activity.
		game.pause().stop().destroy();

		System.out.println("== Unity received:");
		// unity() also clears the captured log.
		for (String message : TGSDKUnityTest.unity()) {
			System.out.println(message);
		}
		System.out.println("== Native tracker:");
		System.out.print(TGSDKUnityTest.trackerSince(mark));
	}
}
