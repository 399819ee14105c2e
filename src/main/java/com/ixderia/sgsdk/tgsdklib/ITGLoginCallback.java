/*
 * TGSDK's login calls answer here, failures with their reason text.
 */
package com.ixderia.sgsdk.tgsdklib;

public interface ITGLoginCallback {
	void onLoginSuccess(String userId, String extData);

	void onLoginFailed(String message);

	void onLoginCancel();
}
