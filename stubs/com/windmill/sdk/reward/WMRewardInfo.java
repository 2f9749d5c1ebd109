// Stand-in for the ad network SDK (WindMill / ToBid, com.windmill.sdk): only what com.dradevan.ad.sigmob calls.
package com.windmill.sdk.reward;

/** 奖励信息：调用方不读取其中任何内容 */
public class WMRewardInfo {
}
