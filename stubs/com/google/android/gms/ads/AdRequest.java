// Stands in for the ads SDK: an ad request carries nothing here, as no ad network is reached.
package com.google.android.gms.ads;

public final class AdRequest {
  /** Error code passed to onAdFailedToLoad when the network has no ad to fill. */
  public static final int ERROR_CODE_NO_FILL = 3;

  private AdRequest() {}

  public static final class Builder {
    public AdRequest build() {
      return new AdRequest();
    }
  }
}
