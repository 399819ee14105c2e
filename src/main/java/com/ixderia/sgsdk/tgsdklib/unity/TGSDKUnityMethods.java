/*
 * Static bridge that Unity calls into. Most methods pass straight through to TGSDK. SDK callbacks
 * become UnitySendMessage calls to the "TGSDK" game object, using the callback name as the method
 * and the SDK text as the argument. Failures get a "Fail:" prefix and null text becomes empty. The
 * ad and preload listeners are shared static instances, and showAd registers them again before
 * every show.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.net.Uri;

import com.ixderia.sgsdk.tgsdklib.ITGBindCallback;
import com.ixderia.sgsdk.tgsdklib.ITGLoginCallback;
import com.ixderia.sgsdk.tgsdklib.ITGRegisterCallback;
import com.ixderia.sgsdk.tgsdklib.SDKTaskStatusListener;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGLTGPreloadEnum;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class TGSDKUnityMethods {
	/**
	 * Unity delivers these messages only to a GameObject with exactly this name, so renaming it on
	 * the Unity side stops all callbacks.
	 */
	private static final String UNITY_GAME_OBJECT = "TGSDK";
	
	public static void unitySendMessage(String method, String msg) {
		// Null becomes "", so Unity always receives a string.
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, msg == null ? "" : msg);
	}
	
	public static void unitySendError(String method, String msg) {
		// For example, "timeout" is sent as "Fail:timeout" and null is sent as "Fail:".
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, "Fail:" + (msg == null ? "" : msg));
	}
	
	public static void init() {
		// UnityPlayer.currentActivity is used as the context, so this must be called while a Unity
		// activity is running.
		TGSDK.initSDK(UnityPlayer.currentActivity, new SDKTaskStatusListener(){
			@Override
			public void onSDKInitSuccess() {
				unitySendMessage("onSDKInitSuccess", null);
			}

			@Override
			public void onSDKInitFailed(String message) {
				unitySendError("onSDKInitFailed", message);
			}

			@Override
			public void onSDKInitCancel() {
				unitySendMessage("onSDKInitCancel", null);
			}});
	}
	
	/**
	 * Same callback mapping as init; only the explicit app, game and channel ids passed to TGSDK
	 * differ.
	 */
	public static void initWithParams(String appId, String gameId, String channelId) {
		TGSDK.initSDK(UnityPlayer.currentActivity, appId, gameId, channelId, new SDKTaskStatusListener(){
			@Override
			public void onSDKInitSuccess() {
				unitySendMessage("onSDKInitSuccess", null);
			}

			@Override
			public void onSDKInitFailed(String message) {
				unitySendError("onSDKInitFailed", message);
			}

			@Override
			public void onSDKInitCancel() {
				unitySendMessage("onSDKInitCancel", null);
			}});
	}
	
	public static void initWithPlist(String filePath) throws IOException, ParserConfigurationException, SAXException {
		// The path is parsed as a Uri; the declared IO and XML exceptions propagate to the Unity
		// caller.
		TGSDK.initSDK(UnityPlayer.currentActivity, Uri.parse(filePath), new SDKTaskStatusListener(){
			@Override
			public void onSDKInitSuccess() {
				unitySendMessage("onSDKInitSuccess", null);
			}

			@Override
			public void onSDKInitFailed(String message) {
				unitySendError("onSDKInitFailed", message);
			}

			@Override
			public void onSDKInitCancel() {
				unitySendMessage("onSDKInitCancel", null);
			}});
	}
	
	/**
	 * metaData is a JSON object string, for example {"level":"3","coins":10}, which becomes the
	 * map level→"3", coins→"10", because getString turns non-string values into text.
	 */
	public static void sendCounter(String eventID, String metaData) {
		HashMap<String, String> meta = new HashMap<String, String>();
		// A null or empty string skips parsing, so TGSDK gets an empty map and never null.
		if(metaData != null && metaData.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(metaData);
				Iterator<String> keyIterator = jsonObj.keys();
				while(keyIterator.hasNext()) {
					String key = keyIterator.next();
					meta.put(key, jsonObj.getString(key));
				}
			} catch (JSONException e) {
				//do nothing
			}
		}
		
		// The counter is sent even when the JSON was malformed; the map then holds only the keys
		// read before the error, which is none if the parsing failed at once.
		TGSDK.SendCounter(eventID, meta);
	}
	
	/**
	 * These wrappers add no checks; the arguments and return values go unchanged to and from
	 * TGSDK.
	 */
	public static void showCPView(String sceneId) {
		TGSDK.showCPView(sceneId);
	}
	
	public static void setSDKConfig(String key, String value) {
		TGSDK.setSDKConfig(key, value);
	}
	
	public static String getSDKConfig(String key) {
		return TGSDK.getSDKConfig(key);
	}
	
	public static void preloadAd() {
		// The shared static preloadListener receives the outcomes of every preload.
		TGSDK.preloadAd(preloadListener);
	}
	
	public static boolean couldShowAd(String sceneId) {
		return TGSDK.couldShowAd(sceneId);
	}
	
	public static String getCPImagePath(String sceneId) {
		return TGSDK.getCPImagePath(sceneId);
	}
	
	public static void reportAdRejected(String sceneId) {
		TGSDK.reportAdRejected(sceneId);
	}
	
	public static void reportCPClose(String sceneId) {
		TGSDK.reportCPClose(sceneId);
	}
	
	public static void reportCPClick(String sceneId) {
		TGSDK.reportCPClick(sceneId);
	}
	
	public static void userPartnerLogin(String puid, String token) {
		// The success callback does nothing, so Unity hears only a failure or a cancel, and these
		// are sent under the same onSDKInitFailed and onSDKInitCancel names that init uses.
		TGSDK.userPartnerLogin(puid, token, null, new LoginCallback());
	}
	
	private static class LoginCallback implements ITGLoginCallback {
		@Override
		public void onLoginSuccess(String userId, String extData) {
			//pass
		}

		@Override
		public void onLoginFailed(String message) {
			unitySendError("onSDKInitFailed", message);
		}

		@Override
		public void onLoginCancel() {
			unitySendMessage("onSDKInitCancel", null);
		}
	}
	
	public static void userPartnerRegister(String puid, String token) {
		// As with partner login: only a failure or a cancel reaches Unity, under the init method
		// names.
		TGSDK.userPartnerRegister(puid, token, null, new RegisterCallback());
	}
	
	private static class RegisterCallback implements ITGRegisterCallback {
		@Override
		public void onRegisterSuccess(String userId, String extData) {
			//pass
		}

		@Override
		public void onRegisterFailed(String message) {
			unitySendError("onSDKInitFailed", message);
		}

		@Override
		public void onRegisterCancel() {
			unitySendMessage("onSDKInitCancel", null);
		}
	}
	
	public static void userPartnerBind(String puid, String token) {
		TGSDK.userPartnerBind(puid, token, null, new BindCallback());
	}
	
	private static class BindCallback implements ITGBindCallback {
		@Override
		public void onBindSuccess(String userId, String extData) {
			//pass
		}

		@Override
		public void onBindFailed(String message) {
			unitySendError("onSDKInitFailed", message);
		}

		@Override
		public void onBindCancel() {
			unitySendMessage("onSDKInitCancel", null);
		}
	}
	
	public static void userPlatformRegister(String userId, String extData) {
		// The third argument is null here as well; a failure or a cancel is again reported under
		// the init method names.
		TGSDK.userPlatformRegister(userId, extData, null, new PlatformRegisterCallback());
	}
	
	private static class PlatformRegisterCallback implements ITGRegisterCallback {
		@Override
		public void onRegisterSuccess(String userId, String extData) {
			//pass
		}

		@Override
		public void onRegisterFailed(String message) {
			unitySendError("onSDKInitFailed", message);
		}

		@Override
		public void onRegisterCancel() {
			unitySendMessage("onSDKInitCancel", null);
		}
	}
	
	public static void userPlatformLogin(String userId, String extData) {
		TGSDK.userPlatformLogin(userId, extData, null, new PlatformLoginCallback());
	}
	
	private static class PlatformLoginCallback implements ITGLoginCallback {
		@Override
		public void onLoginSuccess(String userId, String extData) {
			//pass
		}

		@Override
		public void onLoginFailed(String message) {
			unitySendError("onSDKInitFailed", message);
		}

		@Override
		public void onLoginCancel() {
			unitySendMessage("onSDKInitCancel", null);
		}
	}
	
	public static void showAdScene(String sceneId) {
		TGSDK.showAdScene(sceneId);
	}
	
	public static void showAd(String sceneId) {
		// The listeners are set before showAd so that the callbacks from this show reach Unity.
		TGSDK.setADListener(adListener);
		TGSDK.setRewardVideoADListener(rewardADListener);
		TGSDK.showAd(sceneId);
	}
	
	private static final ITGPreloadListener preloadListener = new ITGPreloadListener() {
		
		@Override
		public void onADReady(TGLTGPreloadEnum eventType, String message) {
			String methodName = "";
			// The preload type picks the Unity method, for example RewardedVideo with ready gives
			// "onReadyRewardedVideo". Any constant not listed leaves the name empty.
			switch(eventType) {
			case video:
				methodName = "onReadyVideo";
				break;
			case Interstitial:
				methodName = "onReadyInterstitial";
				break;
			case RewardedVideo:
				methodName = "onReadyRewardedVideo";
				break;
			}
			unitySendMessage(methodName, message);
		}
		
		@Override
		public void onADFailed(TGLTGPreloadEnum eventType, String message) {
			String methodName = "";
			// A failure uses the same mapping with an "onFailed" prefix, for example Interstitial
			// gives "onFailedInterstitial" with the message "Fail:<message>".
			switch(eventType) {
			case video:
				methodName = "onFailedVideo";
				break;
			case Interstitial:
				methodName = "onFailedInterstitial";
				break;
			case RewardedVideo:
				methodName = "onFailedRewardedVideo";
				break;
			}
			unitySendError(methodName, message);
		}
	};
	
	/**
	 * Each ad callback is sent under its own name; only onADCacheFail carries the "Fail:" prefix.
	 */
	private static final ITGADListener adListener = new ITGADListener() {
		@Override
		public void onADClose(String message) {
			unitySendMessage("onADClose", message);
		}
		
		@Override
		public void onADClick(String message) {
			unitySendMessage("onADClick", message);
		}
		
		@Override
		public void onADCacheFail(String message) {
			unitySendError("onADCacheFail", message);
		}
		
		@Override
		public void onADCacheSuccess(String message) {
			unitySendMessage("onADCacheSuccess", message);
		}
		
		@Override
		public void onADReady(String message) {
			unitySendMessage("onADReady", message);
		}
		
		@Override
		public void onADShow(String message) {
			unitySendMessage("onADShow", message);
		}
		
		@Override
		public void onLandingPageClose(String message) {
			unitySendMessage("onLandingPageClose", message);
		}
		
		@Override
		public void onLandingPageShow(String message) {
			unitySendMessage("onLandingPageShow", message);
		}
	};
	
	/**
	 * Only onVideoRewardFailed carries the "Fail:" prefix. The Unity handlers must match these
	 * strings exactly, including "onVideoRewardSucess".
	 */
	private static final ITGRewardVideoADListener rewardADListener = new ITGRewardVideoADListener() {		
		@Override
		public void onVideoRewardFailed(String message) {
			unitySendError("onVideoRewardFailed", message);
		}
		
		@Override
		public void onVideoRewardSucess(String message) {
			unitySendMessage("onVideoRewardSucess", message);
		}
		
		@Override
		public void onVideoRewardSkip(String message) {
			unitySendMessage("onVideoRewardSkip", message);
		}
		
		@Override
		public void onVideoRewardClose(String message) {
			unitySendMessage("onVideoRewardClose", message);
		}
		
		@Override
		public void onVideoRewardCache(String message) {
			unitySendMessage("onVideoRewardCache", message);
		}
		
		@Override
		public void onVideoRewardAward(String message) {
			unitySendMessage("onVideoRewardAward", message);
		}
	};
}
