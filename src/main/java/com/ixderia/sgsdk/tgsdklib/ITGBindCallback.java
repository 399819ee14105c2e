/*
 * TGSDK's bind calls answer here; success echoes the partner id.
 */
package com.ixderia.sgsdk.tgsdklib;

public interface ITGBindCallback {
	void onBindSuccess(String userId, String extData);

	void onBindFailed(String message);

	void onBindCancel();
}
