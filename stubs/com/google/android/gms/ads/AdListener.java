// Stands in for the ads SDK: callbacks for an ad's load, doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {}

  public void onAdFailedToLoad(int errorCode) {}
}
