/*
 * An empty public class: no fields, methods or declared constructors.
 */
package jp.co.obraria.android.lib.social.rewardedVideoAd;

public class RewardedVideoAdUnit {
}
