/*
 * Stand-in for Google Mobile Ads' AdMobAdapter, which is not served here: only its class is used,
 * as the key of the mediation extras in an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
