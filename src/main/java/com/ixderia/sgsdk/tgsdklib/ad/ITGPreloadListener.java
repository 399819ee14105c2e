/*
 * Preload results per ad type; a ready message lists that type's scene ids comma-joined.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGPreloadListener {
	void onADReady(TGLTGPreloadEnum eventType, String message);

	void onADFailed(TGLTGPreloadEnum eventType, String message);
}
