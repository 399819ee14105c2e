/*
 * For rewarded scenes, TGSDK.showAd calls onVideoRewardSucess, onVideoRewardAward, then
 * onVideoRewardClose, each with the scene id.
 */
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
	void onVideoRewardFailed(String message);

	void onVideoRewardSucess(String message);

	void onVideoRewardSkip(String message);

	void onVideoRewardClose(String message);

	void onVideoRewardCache(String message);

	void onVideoRewardAward(String message);
}
