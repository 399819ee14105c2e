/*
 * Receives initSDK's outcome: success, or failure with a reason message.
 */
package com.ixderia.sgsdk.tgsdklib;

public interface SDKTaskStatusListener {
	void onSDKInitSuccess();

	void onSDKInitFailed(String message);

	void onSDKInitCancel();
}
