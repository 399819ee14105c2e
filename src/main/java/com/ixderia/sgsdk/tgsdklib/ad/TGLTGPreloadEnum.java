/*
 * Ad types; preload maps a scene's type name to these by exact, case-sensitive match.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public enum TGLTGPreloadEnum {
	video,
	Interstitial,
	RewardedVideo
}
