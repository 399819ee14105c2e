/*
 * Static facade over the native data tracker, the sign-in service and the ad service, with all
 * state held in static fields. The three initSDK overloads gather appId, gameId and channelId from
 * manifest meta-data, an XML property list or plain arguments, and each ends in the string
 * overload unless it fails first; only that overload stores the activity and starts the tracker
 * session. The stored activity doubles as the initialized flag that preloadAd and showCPView
 * check, and onDestroy clears it. preloadAd fills the ready-scene and image maps that couldShowAd,
 * showAd and showCPView read, and showAd consumes a scene. A cross-promotion view's outcome
 * becomes a counter only if the host forwards its activity result to onActivityResult.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixderia.sgsdk.adsdk.TGCPADActivity;
import com.ixderia.sgsdk.stubs.AdService;
import com.ixderia.sgsdk.stubs.SignInService;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGLTGPreloadEnum;
import com.ixderia.sgtrack.SGDataTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The SDK's static entry points: init, config, counters and lifecycle through the native tracker,
 * account calls, and ads with the cross-promotion view.
 */
public class TGSDK {
	/**
	 * Marks the cross-promotion start so onActivityResult ignores results from any other activity
	 * the host forwards.
	 */
	private static final int CP_REQUEST_CODE = 0x7C9A;

	/**
	 * Set by a successful init and cleared by onDestroy; while null, preloadAd fails every type
	 * and showCPView returns early.
	 */
	private static Activity activity = null;
	/**
	 * Holds the three ids plus any extra keys from a property list or setSDKConfig, and is handed
	 * whole to the tracker at init; nothing removes entries.
	 */
	private static final HashMap<String, String> sdkConfig = new HashMap<String, String>();
	/**
	 * Scene id to ad type for scenes preloaded and not yet shown; preloadAd adds entries, showAd
	 * removes them.
	 */
	private static final HashMap<String, TGLTGPreloadEnum> readyScenes = new HashMap<String, TGLTGPreloadEnum>();
	/**
	 * Scene id to the absolute path of its cached image; showAd leaves these, so a shown scene's
	 * path stays readable.
	 */
	private static final HashMap<String, String> cpImages = new HashMap<String, String>();
	private static ITGADListener adListener = null;
	private static ITGRewardVideoADListener rewardVideoADListener = null;

	/** Reads appId, gameId and channelId from the application's manifest meta-data. */
	public static void initSDK(Activity activity, SDKTaskStatusListener listener) {
		Bundle metaData;
		try {
			// A missing package reports failure with the exception message and leaves all state
			// unchanged.
			metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			listener.onSDKInitFailed(e.getMessage());
			return;
		}
		// With no manifest meta-data every id reads as null, so the string overload fails with
		// "appId is empty".
		if (metaData == null) {
			metaData = Bundle.EMPTY;
		}
		initSDK(activity, metaData.getString("tgsdk.appId"), metaData.getString("tgsdk.gameId"),
				metaData.getString("tgsdk.channelId"), listener);
	}

	/** Reads the XML property list at a file Uri into the SDK config, then inits with its ids. */
	public static void initSDK(Activity activity, Uri uri, SDKTaskStatusListener listener)
			throws IOException, ParserConfigurationException, SAXException {
		NodeList keys = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(uri.getPath()))
				.getElementsByTagName("key");
		for (int i = 0; i < keys.getLength(); i++) {
			// The value is the key's next element sibling, skipping whitespace text, so a key
			// element holding theme followed by a string element holding dark stores theme=dark.
			Node value = keys.item(i).getNextSibling();
			while (value.getNodeType() != Node.ELEMENT_NODE) {
				value = value.getNextSibling();
			}
			setSDKConfig(keys.item(i).getTextContent(), value.getTextContent());
		}
		// Entries were stored before this call, so they stay even if init fails, and an id the
		// file lacks keeps its earlier value: after a manifest init with gameId demo-game, a list
		// without gameId still inits with demo-game.
		initSDK(activity, getSDKConfig("appId"), getSDKConfig("gameId"), getSDKConfig("channelId"), listener);
	}

	public static void initSDK(Activity activity, String appId, String gameId, String channelId,
			SDKTaskStatusListener listener) {
		// Null or empty appId fails before any state changes; gameId and channelId may be null or
		// empty.
		if (TextUtils.isEmpty(appId)) {
			listener.onSDKInitFailed("appId is empty");
			return;
		}
		TGSDK.activity = activity;
		setSDKConfig("appId", appId);
		setSDKConfig("gameId", gameId);
		setSDKConfig("channelId", channelId);
		// Android's per-device ANDROID_ID serves as the tracker's device id.
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		SGDataTracker.initWithMetaData(appId, gameId, channelId, deviceId, sdkConfig, false);
		SGDataTracker.ActiveDevice(deviceId);
		SGDataTracker.StartSession();
		listener.onSDKInitSuccess();
	}

	public static synchronized void setSDKConfig(String key, String value) {
		sdkConfig.put(key, value);
	}

	public static synchronized String getSDKConfig(String key) {
		return sdkConfig.get(key);
	}

	public static void SendCounter(String eventId, HashMap<String, String> meta) {
		SGDataTracker.sendCounterWithMetaData(eventId, meta);
	}

	public static void onStart() {
	}

	/**
	 * Resume and pause become the tracker's foreground and background calls; launch then pause
	 * logs StartSession, AppEnterForeground, AppEnterBackground in that order.
	 */
	public static void onResume() {
		SGDataTracker.AppEnterForeground();
	}

	public static void onPause() {
		SGDataTracker.AppEnterBackground();
	}

	public static void onStop() {
	}

	/**
	 * Only the activity is dropped; config and preloaded scenes remain, but preloadAd and
	 * showCPView act as uninitialized until the next successful init.
	 */
	public static void onDestroy() {
		activity = null;
	}

	public static void userPartnerRegister(String puid, String token, HashMap<String, String> extInfo,
			ITGRegisterCallback callback) {
		// An empty puid fails without calling the sign-in service; otherwise a non-null return
		// from the service is taken as the failure message.
		String error = TextUtils.isEmpty(puid) ? "puid is empty" : SignInService.register(puid, token);
		if (error != null) {
			callback.onRegisterFailed(error);
			return;
		}
		SGDataTracker.RegisterUser(puid, getSDKConfig("channelId"));
		callback.onRegisterSuccess(puid, null);
	}

	public static void userPartnerLogin(String puid, String token, HashMap<String, String> extInfo,
			ITGLoginCallback callback) {
		String error = TextUtils.isEmpty(puid) ? "puid is empty" : SignInService.login(puid, token);
		if (error != null) {
			callback.onLoginFailed(error);
			return;
		}
		SGDataTracker.SwitchUser(puid);
		callback.onLoginSuccess(puid, null);
	}

	public static void userPartnerBind(String puid, String token, HashMap<String, String> extInfo,
			ITGBindCallback callback) {
		String error = TextUtils.isEmpty(puid) ? "puid is empty" : SignInService.bind(puid, token);
		if (error != null) {
			callback.onBindFailed(error);
			return;
		}
		callback.onBindSuccess(puid, null);
	}

	public static void userPlatformRegister(String userId, String extData, HashMap<String, String> extInfo,
			ITGRegisterCallback callback) {
		// Platform calls only reject an empty userId, skip the sign-in service, and echo extData
		// back on success.
		if (TextUtils.isEmpty(userId)) {
			callback.onRegisterFailed("userId is empty");
			return;
		}
		SGDataTracker.RegisterUser(userId, getSDKConfig("channelId"));
		callback.onRegisterSuccess(userId, extData);
	}

	public static void userPlatformLogin(String userId, String extData, HashMap<String, String> extInfo,
			ITGLoginCallback callback) {
		if (TextUtils.isEmpty(userId)) {
			callback.onLoginFailed("userId is empty");
			return;
		}
		SGDataTracker.SwitchUser(userId);
		callback.onLoginSuccess(userId, extData);
	}

	public static void setADListener(ITGADListener listener) {
		adListener = listener;
	}

	public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		rewardVideoADListener = listener;
	}

	/**
	 * Fetches the app's scenes and stores each scene's image in the cache, then reports each ad
	 * type: ready with the ids of its scenes, or failed where the app has none.
	 */
	public static synchronized void preloadAd(ITGPreloadListener listener) {
		if (activity == null) {
			for (TGLTGPreloadEnum type : TGLTGPreloadEnum.values()) {
				listener.onADFailed(type, "SDK is not initialized");
			}
			return;
		}
		// Ad type to comma-joined scene ids, e.g. video scenes a then b give "a,b".
		HashMap<TGLTGPreloadEnum, String> ids = new HashMap<TGLTGPreloadEnum, String>();
		File dir = new File(activity.getCacheDir(), "tgsdk_cp");
		dir.mkdirs();
		try {
			// Each scene entry gives its id at index 0 and its ad type name at index 1.
			for (String[] scene : AdService.scenes(getSDKConfig("appId"))) {
				File image = new File(dir, scene[0] + ".png");
				try (InputStream in = AdService.creative(scene[0])) {
					Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				TGLTGPreloadEnum type = TGLTGPreloadEnum.valueOf(scene[1]);
				// A scene becomes ready only once its image is written; the type name must match a
				// constant exactly, case included.
				readyScenes.put(scene[0], type);
				cpImages.put(scene[0], image.getAbsolutePath());
				ids.put(type, ids.containsKey(type) ? ids.get(type) + "," + scene[0] : scene[0]);
			}
		} catch (IOException e) {
			// The first IOException ends the fetch loop, yet scenes stored before it stay ready
			// and their types report ready below.
			LogUtils.log("[TG preload failed : ]" + e.getMessage());
		}
		// Reports go out in enum order, video, Interstitial, RewardedVideo, e.g. "no Interstitial
		// scene is ready" for a type with no scene.
		for (TGLTGPreloadEnum type : TGLTGPreloadEnum.values()) {
			if (ids.containsKey(type)) {
				listener.onADReady(type, ids.get(type));
			} else {
				listener.onADFailed(type, "no " + type + " scene is ready");
			}
		}
	}

	public static synchronized boolean couldShowAd(String sceneId) {
		return readyScenes.containsKey(sceneId);
	}

	public static void showAdScene(String sceneId) {
		showAd(sceneId);
	}

	/** Plays a ready scene once; it is ready again only after the next preload. */
	public static void showAd(String sceneId) {
		TGLTGPreloadEnum type;
		synchronized (TGSDK.class) {
			// Removing under the class lock makes each preload good for a single show: of two
			// racing calls for one scene, only one gets its type.
			type = readyScenes.remove(sceneId);
		}
		if (type == null) {
			LogUtils.log("[TG show : ]scene " + sceneId + " is not ready");
			return;
		}
		// Callback order is onADShow, playback, the three reward calls for RewardedVideo scenes,
		// then onADClose; the listeners are read outside the lock.
		if (adListener != null) {
			adListener.onADShow(sceneId);
		}
		AdService.play(sceneId);
		if (type == TGLTGPreloadEnum.RewardedVideo && rewardVideoADListener != null) {
			rewardVideoADListener.onVideoRewardSucess(sceneId);
			rewardVideoADListener.onVideoRewardAward(sceneId);
			rewardVideoADListener.onVideoRewardClose(sceneId);
		}
		if (adListener != null) {
			adListener.onADClose(sceneId);
		}
	}

	public static synchronized String getCPImagePath(String sceneId) {
		return cpImages.get(sceneId);
	}

	/** Shows the scene's cross-promotion image; onActivityResult reports the tap or close. */
	public static void showCPView(String sceneId) {
		if (activity == null) {
			LogUtils.log("[TG CP : ]SDK is not initialized");
			return;
		}
		// The view receives the scene id and its cached image path, the path being null if the
		// scene was never preloaded.
		Intent intent = new Intent(activity, TGCPADActivity.class);
		intent.putExtra("scene", sceneId);
		intent.putExtra("file", getCPImagePath(sceneId));
		// The result comes back to the host activity, which must pass it to onActivityResult for a
		// counter to be sent.
		activity.startActivityForResult(intent, CP_REQUEST_CODE);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Another request code, any result other than RESULT_OK, or missing data sends nothing.
		if (requestCode != CP_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String scene = data.getStringExtra("scene");
		// A true clicked extra counts as a click; a missing or false one counts as a close.
		if (data.getBooleanExtra("clicked", false)) {
			reportCPClick(scene);
		} else {
			reportCPClose(scene);
		}
	}

	public static void reportAdRejected(String sceneId) {
		sendSceneCounter("ad_rejected", sceneId);
	}

	public static void reportCPClose(String sceneId) {
		sendSceneCounter("cp_close", sceneId);
	}

	public static void reportCPClick(String sceneId) {
		sendSceneCounter("cp_click", sceneId);
	}

	/**
	 * One-entry metadata, so the tracker logs e.g. SendCounterWithMetaData(cp_click)
	 * {sceneId=cp_video}.
	 */
	private static void sendSceneCounter(String eventId, String sceneId) {
		HashMap<String, String> meta = new HashMap<String, String>();
		meta.put("sceneId", sceneId);
		SendCounter(eventId, meta);
	}
}
