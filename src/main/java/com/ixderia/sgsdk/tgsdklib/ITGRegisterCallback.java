/*
 * TGSDK's register calls answer here, failures with their reason text.
 */
package com.ixderia.sgsdk.tgsdklib;

public interface ITGRegisterCallback {
	void onRegisterSuccess(String userId, String extData);

	void onRegisterFailed(String message);

	void onRegisterCancel();
}
