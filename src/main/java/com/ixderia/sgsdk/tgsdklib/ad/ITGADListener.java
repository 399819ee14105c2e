/*
 * Ad event callbacks; TGSDK.showAd calls onADShow before playing a scene and onADClose after, each
 * with its id.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADListener {
	void onADClose(String message);

	void onADClick(String message);

	void onADCacheFail(String message);

	void onADCacheSuccess(String message);

	void onADReady(String message);

	void onADShow(String message);

	void onLandingPageClose(String message);

	void onLandingPageShow(String message);
}
