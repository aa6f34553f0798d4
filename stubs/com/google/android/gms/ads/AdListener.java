// Stand-in for the ads SDK's AdListener: the SDK is not rebuilt.
package com.google.android.gms.ads;

public abstract class AdListener {
  /** Called when a shown ad is closed. */
  public void onAdClosed() {
  }
}
