// Stands in for the ads SDK: a full-screen ad that, with no ad network, never loads; loadAd
// answers with a no-fill failure on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
  private String adUnitId;
  private AdListener listener;

  public InterstitialAd(Context context) {}

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // The listener is read when the answer arrives, as a network answer would find it.
        AdListener l = listener;
        if (l != null) l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
      }
    });
  }

  public boolean isLoaded() {
    // Always false here, unlike the SDK, which answers true once an ad has loaded.
    return false;
  }

  public void show() {}
}
