// Stands in for the ads SDK: a banner view that, with no ad network, stays empty with 0 size.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Always measures 0 by 0 here, unlike the SDK banner, which measures to its ad size.
    setMeasuredDimension(0, 0);
  }

  public void loadAd(AdRequest request) {}

  public void pause() {}

  public void resume() {}

  public void destroy() {}
}
