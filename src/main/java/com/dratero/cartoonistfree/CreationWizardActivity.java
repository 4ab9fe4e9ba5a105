/*
 * A two-page wizard: page 0 picks a pane placement from 1 to 4, and page 1 picks a pane type of 1,
 * 4 or 5. Picking a type returns both values as "PanePlacement" and "PaneType" extras with
 * RESULT_OK, while cancel returns RESULT_CANCELED. A ViewFlipper holds the pages, which change on
 * tab clicks, on picking a placement, or on horizontal swipes over the root layout. flipPage and
 * updateTabs keep the tab highlight in step, and page 1 is reached only after isPlacementChosen
 * succeeds. measureScreen must run before the pane images are sized from its results, and the
 * displayed page and placement survive activity recreation through the saved state.
 */
package com.dratero.cartoonistfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class CreationWizardActivity extends Activity  implements View.OnClickListener, View.OnTouchListener {
	
	Animation slideInNext;
	Animation slideOutNext;
	Animation slideInPrevious;
	Animation slideOutPrevious;
	
	ViewFlipper viewFlipper;
	
	LinearLayout rootLayout;
	
	LinearLayout tabLayout1;
	TextView tabText1;
	ImageView tabBar1;
	
	LinearLayout tabLayout2;
	TextView tabText2;
	ImageView tabBar2;
	
	/**
	 * Set on touch down; -1 marks that the last swipe was already handled.
	 */
	float touchDownX;
	float touchUpX;
	/**
	 * One tenth of the screen width in pixels, set in onCreate; a horizontal move must exceed it
	 * to count as a swipe.
	 */
	float swipeThreshold;
	
	/**
	 * Screen diagonal in pixels, enlarged on screens whose diagonal is under 1200 dp so pane
	 * images grow in proportion there.
	 */
	public float referenceSize;
	/**
	 * Unscaled pixel diagonal, used only for the pane margin.
	 */
	public float screenDiagonal;
	
	public int paneMargin;
	
    /**
     * -1 means no placement yet; clicks set 1 to 4, and the value is saved across recreation.
     */
    int panePlacement = -1;
    /**
     * -1 until a type is clicked, which sets 1, 4 or 5 and finishes at once.
     */
    int paneType = -1;
    
    /**
     * The view's layout params are cast to LinearLayout.LayoutParams, so each pane must sit
     * directly in a LinearLayout; it gets equal margins on all sides and a fixed size.
     */
    private void setupPaneView(int resource, int width, int height) {
        ImageView view = (ImageView) findViewById(resource);
        view.setOnClickListener(this); // On click pane size / type chosen
        LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams)view.getLayoutParams();
        parm.leftMargin = paneMargin;
        parm.topMargin = paneMargin;
        parm.rightMargin = paneMargin;
        parm.bottomMargin = paneMargin;
        parm.width = width;
        parm.height = height;
        view.setLayoutParams(parm);
    }
	
	@SuppressLint("NewApi")
	public void measureScreen() { 
	    // Display.getSize is missing on old platforms and throws NoSuchMethodError there, so the
	    // older width and height getters serve as fallback.
	    Display display = getWindowManager().getDefaultDisplay();
	    int widthPixels;
	    int heightPixels;
	    
        try {
        	Point size = new Point();
            display.getSize(size);
            widthPixels = size.x;
    	    heightPixels = size.y;
        } catch (NoSuchMethodError e) {
        	widthPixels = display.getWidth();
     	    heightPixels = display.getHeight();
        }
        
	    referenceSize = (float)Math.sqrt((widthPixels * widthPixels) + (heightPixels * heightPixels));
	    screenDiagonal = referenceSize;
	    
	    DisplayMetrics outMetrics= getResources().getDisplayMetrics();
	    float widthDp= (widthPixels / outMetrics.density);
	    float heightDp= (heightPixels / outMetrics.density);

        float referenceSizeDp = (float)Math.sqrt((widthDp * widthDp) + (heightDp * heightDp));
        
        // For example, a 720×1280 screen at density 2 has a 1468.6 px diagonal, or 734.3 dp. Being
        // under 1200 dp, it is scaled to 1468.6 × 1200 / 734.3 ≈ 2400 px, which is always 1200 dp
        // expressed in pixels.
        float minimumDp = 1200.0f;
        if (referenceSizeDp < minimumDp) {        	
        	referenceSize = referenceSize * (minimumDp / referenceSizeDp);
        }
    }
	
	/**
	 * The tab for the given page turns orange with the selected bar, and the other turns gray; any
	 * page other than 0 or 1 leaves both unselected.
	 */
	public void updateTabs(int page) {
    	tabText1.setTextColor(page == 0 ? 0xFFFF6D47 : 0xFF555555);
    	tabBar1.setImageResource(page == 0 ? R.drawable.selected_bar : R.drawable.unselected_bar);
    		
    	tabText2.setTextColor(page == 1 ? 0xFFFF6D47 : 0xFF555555);
    	tabBar2.setImageResource(page == 1 ? R.drawable.selected_bar : R.drawable.unselected_bar);
	}
	
	/**
	 * Animations are set before showing the next child so the flip uses them. Tab indices assume
	 * exactly two pages, with forward landing on 1 and back on 0.
	 */
	public void flipPage(boolean forward) {
		if (forward) {
	        viewFlipper.setInAnimation(slideInNext);
	        viewFlipper.setOutAnimation(slideOutNext);
	        
	        viewFlipper.showNext();
	        updateTabs(1);
	    } else {
	        viewFlipper.setInAnimation(slideInPrevious);
	        viewFlipper.setOutAnimation(slideOutPrevious);

	        viewFlipper.showPrevious();
	        updateTabs(0);
	    }
	}
	
	/**
	 * Shows a toast and returns false when nothing is chosen. Otherwise it marks only the chosen
	 * placement image as selected, so page 0 shows the choice when the user returns.
	 */
	public boolean isPlacementChosen() {
		boolean success = false;
		
		if (panePlacement == -1) {
			Toast.makeText(this, R.string.select_pane_placement, Toast.LENGTH_LONG).show();			
		} else {
			ImageView v;
			
			v = (ImageView)findViewById(R.id.pane_placement1);
			v.setSelected(panePlacement == 1);
			
			v = (ImageView)findViewById(R.id.pane_placement2);
			v.setSelected(panePlacement == 2);
			
			v = (ImageView)findViewById(R.id.pane_placement3);
			v.setSelected(panePlacement == 3);
			
			v = (ImageView)findViewById(R.id.pane_placement4);
			v.setSelected(panePlacement == 4);
			
			success = true;
		}
		return success;
	}
	
	@Override
    public void onClick(View v) {
		// Tab clicks and placement clicks lead to page 1 only through isPlacementChosen, while a
		// type click ends the wizard with both values.
		switch (v.getId()) {
			case R.id.layoutNum1:
				if (viewFlipper.getDisplayedChild() != 0) {
					flipPage(false);
				}
				break;
			case R.id.layoutNum2:
				// 2nd page
				if (viewFlipper.getDisplayedChild() != 1 && isPlacementChosen()) {
					flipPage(true);
				}
				break;
			case R.id.pane_placement1:
			case R.id.pane_placement2:
			case R.id.pane_placement3:
			case R.id.pane_placement4:
				// Maps each placement image to its number before the check that may flip forward.
				switch (v.getId()) {
				case R.id.pane_placement1:
					panePlacement = 1;
					break;
				case R.id.pane_placement2:
					panePlacement = 2;
					break;
				case R.id.pane_placement3:
					panePlacement = 3;
					break;
				case R.id.pane_placement4:
					panePlacement = 4;
					break;
				}
				// Placement chosen: go on to the 2nd page
				if (viewFlipper.getDisplayedChild() != 1 && isPlacementChosen()) {
					flipPage(true);
				}
				break;
			case R.id.pane_type1:
			case R.id.pane_type4:
			case R.id.pane_type5:
				switch (v.getId()) {
				case R.id.pane_type1:
					paneType = 1;
					break;
				case R.id.pane_type4:
					paneType = 4;
					break;
				case R.id.pane_type5:
					paneType = 5;
					break;
				}
				
				// Final choice
				Intent i = new Intent();
		        i.putExtra("PanePlacement", panePlacement);
		        i.putExtra("PaneType", paneType);
				
                setResult(RESULT_OK, i);
                finish();
				break;
			case R.id.cancel:
				// Cancel returns no data.
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
    }
	
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Enter animation here, paired with the exit animation set in onPause.
        overridePendingTransition(R.anim.slide_left_in, R.anim.scale_fade_out);
        
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.creation_wizard);
        
        measureScreen();
        
        // Pane margin
        paneMargin = (int)(screenDiagonal * 0.01f);
        
        // Sizes come from referenceSize: at 2400 px, placement squares are 240 px and type images
        // 480×192 px. The margin uses the raw diagonal, giving 14 px for 1468.6.
        int squareSize = (int)(referenceSize * 0.10f); 
        
        int edgeType1Width = (int)(referenceSize * 0.20f);
        int edgeType1Height = (int)(referenceSize * 0.08f); 
        
        rootLayout = (LinearLayout) findViewById(R.id.root);
        
        tabLayout1 = (LinearLayout) findViewById(R.id.layoutNum1);
        tabText1 = (TextView) findViewById(R.id.textNum1);
        tabBar1 = (ImageView) findViewById(R.id.imageBar1);
        
        tabLayout2 = (LinearLayout) findViewById(R.id.layoutNum2);
        tabText2 = (TextView) findViewById(R.id.textNum2);
        tabBar2 = (ImageView) findViewById(R.id.imageBar2);
        
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        
        Button cancel = (Button) findViewById(R.id.cancel);        
        
        // Swipes are read on the root layout; onTouch returns true for it so the up event is
        // delivered too.
        rootLayout.setOnTouchListener(this);
        
        tabLayout1.setOnClickListener(this);
        tabLayout2.setOnClickListener(this);
        
        cancel.setOnClickListener(this);
        
        setupPaneView(R.id.pane_placement1, squareSize, squareSize);
        
        setupPaneView(R.id.pane_placement2, squareSize, squareSize);
        
        setupPaneView(R.id.pane_placement3, squareSize, squareSize);
        
        setupPaneView(R.id.pane_placement4, squareSize, squareSize);
        
        setupPaneView(R.id.pane_type1, edgeType1Width, edgeType1Height);
        
        setupPaneView(R.id.pane_type4, edgeType1Width, edgeType1Height);
        
        setupPaneView(R.id.pane_type5, edgeType1Width, edgeType1Height);

        try {
        	Point size = new Point();
	        getWindowManager().getDefaultDisplay().getSize(size);
	        // Integer division: a 720 px wide screen gives a 72 px threshold.
	        swipeThreshold = size.x / 10;
        } catch (NoSuchMethodError e) {
	        swipeThreshold = getWindowManager().getDefaultDisplay().getWidth() / 10;
        }
        
        slideInNext = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideOutNext = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideInPrevious = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideOutPrevious = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        
        // Restores the page saved under "viewIndex" and the placement chosen on page 1 in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
        	// -1 when absent, meaning no placement chosen.
        	panePlacement = savedInstanceState.getInt("panePlacement", -1);
        	// Defaults to page 0 when the key is missing.
        	int page = savedInstanceState.getInt("viewIndex");
        	viewFlipper.setDisplayedChild(page);
        	updateTabs(page);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // An IllegalArgumentException from the superclass is caught, and the flipper's automatic
        // flipping is stopped instead.
        try {
            super.onDetachedFromWindow();
        } catch (final IllegalArgumentException e) {
            if (viewFlipper != null)
                viewFlipper.stopFlipping();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Exit animation applied when the activity leaves the foreground.
        overridePendingTransition(R.anim.scale_fade_in, R.anim.slide_right_out);
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// The page index and placement are read back in onCreate; paneType needs no saving because
    	// choosing it finishes the activity.
    	int page = viewFlipper.getDisplayedChild();
    	
    	savedInstanceState.putInt("viewIndex", page);
    	savedInstanceState.putInt("panePlacement", panePlacement);
    }

	@Override
	public boolean onTouch(View sender, MotionEvent event) {
		// Only the root view is handled; other senders return false.
		boolean result = false;
		
		switch (sender.getId()) {
			case R.id.root:
				switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN:             
				    	this.touchDownX = event.getX();
				    	break;
				    case MotionEvent.ACTION_UP:
				    	// A touchDownX of -1 means the swipe was already handled
				    	if (touchDownX != -1) {
					    	this.touchUpX = event.getX();
					    	
					    	// For example, with a 72 px threshold, down at 400 and up at 300 is a
					    	// 100 px left swipe toward page 1, and moves of 72 px or less do
					    	// nothing.
					    	if (this.touchDownX - this.touchUpX > swipeThreshold) {
					    		// Swipe left (next) 
					    		if (viewFlipper.getDisplayedChild() != 1 && isPlacementChosen()) {
					    			flipPage(true);
					    		}
					    	} else if (this.touchUpX - this.touchDownX > swipeThreshold) {
					    		// Swipe right (previous) 
					    		if (viewFlipper.getDisplayedChild() != 0) {
									flipPage(false);
								}					    		
					    	}
					    	// Both are reset so a stray up event without a new down is ignored.
					    	touchDownX = -1;
					    	touchUpX = -1;
				    	}
				    	break;
				}
				result = true;
				break;
		}
		
		return result;
	}

}
