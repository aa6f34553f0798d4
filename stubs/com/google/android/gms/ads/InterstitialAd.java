// Stand-in for the ads SDK's InterstitialAd: the SDK is not rebuilt. No network and nothing is
// shown: loadAd makes the ad loaded, and show() of a loaded ad closes it at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private String adUnitId;
  private boolean loaded;
  private AdListener adListener;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void loadAd(AdRequest adRequest) {
    this.loaded = this.adUnitId != null;
  }

  public boolean isLoaded() {
    return this.loaded;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void show() {
    if (this.loaded) {
      this.loaded = false;
      if (this.adListener != null) {
        this.adListener.onAdClosed();
      }
    }
  }
}
