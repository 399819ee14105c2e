/*
 * Unity host activity that forwards each lifecycle callback and each activity result to TGSDK,
 * always after the superclass has handled it. On create it starts TGSDK and passes the init
 * outcome to the Unity side through TGSDKUnityMethods.
 */
package com.ixderia.sgsdk.tgsdklib.unity;

import android.content.Intent;
import android.os.Bundle;

import com.ixderia.sgsdk.tgsdklib.SDKTaskStatusListener;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.unity3d.player.UnityPlayerActivity;

public class TGSDKUnityActivity extends UnityPlayerActivity {
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TGSDK.onActivityResult(requestCode, resultCode, data);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A success or a cancel is sent with an empty message, and a failure is sent with the
		// "Fail:" prefix added by unitySendError.
		TGSDK.initSDK(this, new SDKTaskStatusListener() {
			
			@Override
			public void onSDKInitSuccess() {
				TGSDKUnityMethods.unitySendMessage("onSDKInitSuccess", null);
			}
			
			@Override
			public void onSDKInitFailed(String message) {
				TGSDKUnityMethods.unitySendError("onSDKInitFailed", message);
			}
			
			@Override
			public void onSDKInitCancel() {
				TGSDKUnityMethods.unitySendMessage("onSDKInitCancel", null);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TGSDK.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TGSDK.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TGSDK.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TGSDK.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		TGSDK.onStop();
	}
}
