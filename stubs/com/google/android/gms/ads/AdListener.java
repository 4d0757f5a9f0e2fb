// Stand-in for the ad network's listener, which no package registry here serves. The stand-in
// InterstitialAd never loads an ad, so no callback is made.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the real AdListener also has onAdFailedToLoad, onAdClosed and other
 * callbacks.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
