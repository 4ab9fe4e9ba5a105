package com.dratero.cartoonistfree;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.viewpagerindicator.TabPageIndicator;

/**
 * The sizes are static, so other classes can read them; each onCreate overwrites them.
 */
public class SpeechBubbleActivity extends FragmentActivity implements View.OnClickListener {
	
	// Calculated sizes.
	public static float screenDiagonal;
	/**
	 * Keeps the raw pixel diagonal from before the dp scaling.
	 */
	public static float unscaledDiagonal;
	public static int bubbleMargin;	
	
	/**
	 * Measure screen.
	 */
	private void measureScreen() {
		// Measure screen, falling back to the old getters if getSize() is missing.
		int screenWidth, screenHeight;
		try {
			Point point = new Point();
			getWindowManager().getDefaultDisplay().getSize(point);
			screenWidth = point.x; 
			screenHeight = point.y;
		} catch (NoSuchMethodError e) {
			Display display = getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
	    screenDiagonal = (float)Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight);
	    unscaledDiagonal = screenDiagonal;
	    
	    // scale diagonal up if the dp diagonal is below the threshold.
		float scale = getResources().getDisplayMetrics().density;
		final int dpThreshold = 1200;
		float dpWidth = screenWidth / scale;
		float dpHeight = screenHeight / scale;
		float dpDiagonal = (float)Math.sqrt(dpWidth * dpWidth + dpHeight * dpHeight);
		if (dpDiagonal < dpThreshold) {
			screenDiagonal *= (float)dpThreshold / dpDiagonal;
	    }
	}

	@Override
	public void onClick(View view) {
		// Only the cancel button is registered, and every click answers RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Hide title bar, create view pager and indicator
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set view
        setContentView(R.layout.speech_bubble);
        
        // Measure screen
        measureScreen();
        
        // Calculate some useful sizes.
        bubbleMargin = (int)(0.01f * unscaledDiagonal);
	    
        // Setup the view pager.
	    SpeechBubblePagerAdapter adapter = new SpeechBubblePagerAdapter(this, getSupportFragmentManager());
		ViewPager pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        
        // Cancel button.
        Button cancel = (Button)this.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
	}
}
