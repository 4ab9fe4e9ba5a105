/*
 * Lets the user pick one of five pane images or cancel, and returns the choice to the caller as a
 * drawable resource id. onCreate measures the screen first and derives a vertical margin from the
 * scaled diagonal. It then inflates the layout and routes each pane image and the cancel button to
 * onClick. onClick sets the result and finishes, so this activity is meant to be started for a
 * result.
 */
package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PaneActivity extends FragmentActivity implements View.OnClickListener {
	
	// Measured sizes.
	public float screenDiagonal;	
	/**
	 * Top and bottom margin of each pane image, 1% of the scaled diagonal, computed before the
	 * images are set up.
	 */
	public int paneMargin;

	/**
	 * Runs only after setContentView, because it looks up the view and casts its layout params to
	 * LinearLayout's.
	 */
	private void setupPaneImage(int id) {
		ImageView pane = (ImageView)findViewById(id);
		pane.setOnClickListener(this);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)pane.getLayoutParams();
		layoutParams.topMargin = paneMargin;
		layoutParams.bottomMargin = paneMargin;
		pane.setLayoutParams(layoutParams);
	}
	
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
	    screenDiagonal = (float)Math.sqrt(screenWidth*screenWidth+screenHeight*screenHeight);
	    
	    // scale diagonal up if the dp diagonal is below the threshold.
		float scale = getResources().getDisplayMetrics().density;
		final int dpThreshold = 1200;
		float dpWidth = screenWidth / scale;
		float dpHeight = screenHeight / scale;
		// Example: a 720x1280 screen at density 2 is 360x640 dp, a diagonal of about 734 dp, below
		// 1200, so the pixel diagonal of about 1469 is scaled by about 1.63 to about 2400.
		float dpDiagonal = (float)Math.sqrt(dpWidth*dpWidth+dpHeight*dpHeight);
		if (dpDiagonal < dpThreshold) {
			screenDiagonal *= (float)dpThreshold / dpDiagonal;
	    }
	}	

	@Override
	public void onClick(View view) {
		// Cancel is handled first, so it returns RESULT_CANCELED with no extras.
		if (view.getId() == R.id.cancel) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		// which pane did we choose?
		int resourceId = 0;
		switch (view.getId()) {
		case R.id.pane_1:
			resourceId = R.drawable.pane_1;
			break;
		case R.id.pane_2:
			resourceId = R.drawable.pane_2;
			break;
		case R.id.pane_3:
			resourceId = R.drawable.pane_3;
			break;
		case R.id.pane_4:
			resourceId = R.drawable.pane_4;
			break;
		case R.id.pane_5:
			resourceId = R.drawable.pane_5;
			break;
		// An unmatched id leaves resourceId at 0, which is still returned with RESULT_OK.
		default:
			break;			
		}
		
		Intent intent = new Intent();
		intent.putExtra("ResourceId", resourceId);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Hide title bar, measure screen, listen to button clicks.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // no title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Measure screen
        measureScreen();
        
        // Calculate some useful sizes.
        paneMargin = (int)(0.01f * screenDiagonal);
        
        // set up view.
        setContentView(R.layout.pane);
        setupPaneImage(R.id.pane_1);
        setupPaneImage(R.id.pane_2);
        setupPaneImage(R.id.pane_3);
        setupPaneImage(R.id.pane_4);
        setupPaneImage(R.id.pane_5);
        
        Button cancel = (Button)findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
	}
}
