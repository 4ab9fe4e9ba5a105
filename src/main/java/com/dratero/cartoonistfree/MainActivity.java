package com.dratero.cartoonistfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;

import java.io.File;
import java.io.IOException;

/**
 * The home screen grid: a creation-wizard cell, a blank-paper cell, then one cell per
 * "<name>.cartoonist" directory in the Cartoonist folder. View ids 1, 2 and 3 mark the cell kind,
 * and the click, long-click and result handlers switch on them.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener {
	
	// Calculated sizes.
	float screenDiagonal;
	int screenWidth;
	int cellMargin;
	int cellWidth;
	int cellHeight;
	int nameTopMargin;
	int thumbnailWidth;
	int thumbnailHeight;
	
	// The cartoon folder list.
	LinearLayout folderContainer;
	LayoutInflater inflater;
	int cellIndex = 0;
	int columnCount;
	LinearLayout currentRow;
	
	// Folder / S Pen.
	File cartoonFolder;
	TextView unsupportedText;
	boolean spenAvailable;
	int unsupportedMessageId;

	// Context action mode.
	ActionMode actionMode;
	String selectedFolderName;
	
	// Ads & splash.
	AdView adView;
	SharedPreferences preferences;
	boolean splashShown;
	
	/**
	 * Adds a folder cell to the folder list container.
	 * Cell ids: 1 = creation wizard, 2 = blank paper, 3 = cartoon.
	 */
	private void addFolderCell(String folderName, int cellId) {
		// A new row starts every columnCount cells. cellIndex must go back to 0 whenever the
		// container is cleared, or new cells would join a stale row.
		if (cellIndex % columnCount == 0) {
			currentRow = new LinearLayout(MainActivity.this);
			folderContainer.addView(currentRow);
		}
				
		// Create the cell.
		FrameLayout panel = (FrameLayout)inflater.inflate(R.layout.folder_cell, null);
		currentRow.addView(panel);
				
		// Setup button.
		panel.setOnClickListener(this);
		panel.setOnLongClickListener(this);
		// The id marks the cell kind for onClick and onLongClick. The tag holds the bare name
		// without ".cartoonist", and the click handlers add the suffix back.
		panel.setId(cellId);
		panel.setTag(folderName);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)panel.getLayoutParams();
		layoutParams.leftMargin = cellMargin;
		layoutParams.topMargin = cellMargin;
		layoutParams.rightMargin = cellMargin;
		layoutParams.bottomMargin = cellMargin;
		layoutParams.width = cellWidth;
		layoutParams.height = cellHeight;
		panel.setLayoutParams(layoutParams);
		
		switch (cellId) {
		case 1:
			// creation wizard.
			panel.setBackgroundResource(R.drawable.red_paper_background);
			break;
		case 2:
			// create a blank paper.
			panel.setBackgroundResource(R.drawable.blue_paper_background);		
			break;
		case 3:
			// cartoon.
			panel.setBackgroundResource(R.drawable.yellow_paper_background);
			break;
		default:
			break;
		}
			
		// init thumbnail.
		ImageView thumbnail = (ImageView)panel.findViewById(R.id.thumbnail);
		FrameLayout.LayoutParams thumbnailParams = (FrameLayout.LayoutParams)thumbnail.getLayoutParams();
		thumbnailParams.width = thumbnailWidth;
		thumbnailParams.height = thumbnailHeight;
		thumbnail.setLayoutParams(thumbnailParams);
		if (cellId == 3) {
			panel.setBackgroundResource(R.drawable.yellow_paper_background);
			
			// Check the snapshot and set it to the image view.
			Bitmap bitmap = BitmapFactory.decodeFile(cartoonFolder.getAbsolutePath() + '/' + folderName + ".cartoonist/Snapshot.png");
			if (bitmap != null) {
				thumbnail.setImageBitmap(bitmap);
			}	
			
			// Set the paper shadow.
			thumbnail.setBackgroundResource(R.drawable.paper_shadow);
		}
		
		// init name.
		AutoFillTextView name = (AutoFillTextView)panel.findViewById(R.id.name);
		name.setText(folderName);
		name.setEditable(false);		
		
		FrameLayout.LayoutParams nameParams = (FrameLayout.LayoutParams)name.getLayoutParams();
		nameParams.width = cellWidth;
		nameParams.height = cellHeight;
		nameParams.topMargin = nameTopMargin;
		nameParams.gravity = Gravity.TOP | Gravity.LEFT;
		name.setLayoutParams(nameParams);

		++cellIndex;
	}
	
	/**
	 * Measure screen.
	 */
	private void measureScreen() {
		// Measure screen, falling back to the old getters if getSize() is missing.
		int screenHeight;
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
	    // This is the diagonal in raw pixels; for example, 720x1280 gives about 1469.
	    screenDiagonal = (float)Math.sqrt(screenWidth*screenWidth+screenHeight*screenHeight);
	    
	    // scale diagonal up if the dp diagonal is below the threshold.
		float scale = getResources().getDisplayMetrics().density;
		final int dpThreshold = 1200;
		float dpWidth = screenWidth / scale;
		float dpHeight = screenHeight / scale;
		float dpDiagonal = (float)Math.sqrt(dpWidth*dpWidth+dpHeight*dpHeight);
		// A screen under 1200 dp across the diagonal gets a larger pixel diagonal. For example, at
		// density 2, 720x1280 is 360x640 dp, about 734 dp diagonal. The factor is 1200/734, about
		// 1.63, so the diagonal becomes about 2400.
		if (dpDiagonal < dpThreshold) {
			screenDiagonal *= (float)dpThreshold / dpDiagonal;
	    }
	}
	
	/**
	 * Initializes the S Pen.
	 */
	private void initSpen() {
		// Both values are reset on every call because onResume calls this again. Only
		// SsdkUnsupportedException shows the text; any other failure just leaves spenAvailable
		// false.
		unsupportedText.setVisibility(View.GONE);
		spenAvailable = false;
		unsupportedMessageId = R.string.device_not_supported;
		Spen spenPackage = new Spen();
		try {
			spenPackage.initialize(this, 5, 1);
		    spenAvailable = true;
		} catch (SsdkUnsupportedException e) {
			unsupportedText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a toast and blocks like hell if the Spen is not available.
	 */
	final boolean blockIfSpenMissing() {
		// A true result means the caller must stop; the toast has already been shown.
		if (!spenAvailable) {
			Toast.makeText(MainActivity.this, unsupportedMessageId, Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}	
		
	/**
	 * Refreshes the list of cartoons in the folder list container.
	 */
	private void refreshCartoonList() {
		// This reset goes with removeAllViews so the first addFolderCell starts a fresh row.
		cellIndex = 0;
		folderContainer.removeAllViews();
		
		// Creation wizard button
		addFolderCell(getString(R.string.creation_wizard_multiline), 1);
		
		// create a blank paper button
		addFolderCell(getString(R.string.create_a_blank_paper_multiline), 2);
		
		// for all other cartoons
		File[] fileArray = cartoonFolder.listFiles();
		// listFiles gives null when the folder is missing or unreadable; the two fixed cells still
		// show.
		if (fileArray == null) {
			return;
		}
		for (File cartoonFolder : fileArray) {
			if (cartoonFolder.isDirectory()) {
				String name = cartoonFolder.getName();
				// This uses indexOf, not a suffix test, so the name is cut at the first match:
				// "a.cartoonist.bak" is listed as "a".
				int suffixIndex = name.indexOf(".cartoonist");
				if (suffixIndex != -1) {
					addFolderCell(cartoonFolder.getName().substring(0, suffixIndex), 3);
				}
			}
		}	
	}	
	
	/**
	 * Creates a .nomedia file in the cartoon folder. Hides it from the user's gallery.
	 */
	private boolean createNoMediaFile() {
		// The media scanner skips folders that hold a .nomedia file.
		File noMedia = new File(cartoonFolder.getPath() + "/.nomedia");
		if (noMedia.exists()) {
			// file exists, check if it is a file
			if (noMedia.isFile()) {
				// it it's a file, we're done
				return true;
			} else {
				// otherwise delete it (it's likely a directory)
				noMedia.delete();
			}
		}
		
		// The result stays false if creation throws; openNewCartoon ignores it.
		boolean result = false;
		try {
			result = noMedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Finds the first un-used cartoon name and opens the WorkActivity
	 * for it.
	 */
	public void openNewCartoon(int panePlacement, boolean layerDivision, int paneType) {
		// If the folder cannot be created, this returns without any message.
		if (!cartoonFolder.exists()) {
			// create cartoon folder if we need to.
			if (!cartoonFolder.mkdirs()) {
				// failed to create the folder.
				return;
			}
		}
		
		// Create the .nomedia file.
		createNoMediaFile();
		
		// find the cartoon folder name
		String actualCartoonFolderName = "";
		int requestNumber;
		// Tries "<cartoon>_1.cartoonist" up to "_100" and takes the first name not on disk.
		// requestNumber reaches 101 only when all 100 are taken.
		for (requestNumber = 1; requestNumber <= 100; ++requestNumber) {
			String cartoonFolderName = getString(R.string.cartoon) + '_' + requestNumber + ".cartoonist";
			File testFile = new File(cartoonFolder.getAbsolutePath() + '/' + cartoonFolderName);
			if (!testFile.exists()) {
				actualCartoonFolderName = cartoonFolderName;
				break;
			}
		}
		if (requestNumber > 100) {
			Toast.makeText(MainActivity.this, getString(R.string.too_many_cartoons), Toast.LENGTH_LONG).show();
			return;
		}			
		
		// goto WorkActivity
		try {
			Intent intent = new Intent(MainActivity.this, WorkActivity.class);
			// The folder name is passed with its suffix. The blank-paper path passes -1 for
			// placement and type.
			intent.putExtra("FolderName", actualCartoonFolderName);
			intent.putExtra("PanePlacement", panePlacement);
			intent.putExtra("LayerDivision", layerDivision);
			intent.putExtra("PaneType", paneType);
			MainActivity.this.startActivity(intent);		
		} catch(Exception e) {

		}		
	}
	
	/**
	 * Checks whether an interstitial ad should be shown.
	 * The ad is shown at most once every 15 minutes.
	 * @return True or False
	 */
	public boolean shouldShowInterstitial() {
		if (preferences == null) {
			return false;
		}
		// Holds the time of the last ad in milliseconds; 0 means none recorded. This class only
		// reads the key.
		long showTime = preferences.getLong("last_interstitial_shown", 0);
		// 15 * 60 * 1000 = 900000 ms.
		if (showTime == 0 || showTime + 15 * 60 * 1000 < System.currentTimeMillis()) {
			return true;
		} else {
			return false;
		}
	}	
	
	// Ok if user confirmed to delete.
	public boolean deleteCartoon(String cartoonName) {
		// The child resolves under cartoonFolder.
		File folder = new File(cartoonFolder, '/' + cartoonName + ".cartoonist");
		if (folder.isDirectory()) {
			// Only direct children are removed. A non-empty subdirectory stays, so the folder
			// delete below fails and the toast shows.
			String[] children = folder.list();
			for (int i = 0; i < children.length; ++i) {
				new File(folder, children[i]).delete();
			}
		}
		// The list is rebuilt only after a successful delete.
		if (!folder.delete()) {
			Toast.makeText(MainActivity.this, R.string.delete_failed, Toast.LENGTH_LONG).show();
		} else {
			refreshCartoonList();
			return true;
		}
		return false;
	}
	
	// Ok if the user wishes to rename.
	public boolean renameCartoon(String oldFolderName, String newFolderName) {
		File oldFolder = new File(cartoonFolder, '/' + oldFolderName + ".cartoonist");
		File newFolder = new File(cartoonFolder, '/' + newFolderName + ".cartoonist");
		// An existing target is refused before renameTo, so no other cartoon gets replaced.
		if (newFolder.exists()) {
			Toast.makeText(MainActivity.this, R.string.same_named_cartoon_already_exists, Toast.LENGTH_LONG).show();
		} else if (!oldFolder.renameTo(newFolder)) {
			Toast.makeText(MainActivity.this, R.string.rename_failed, Toast.LENGTH_LONG).show();
		} else {
			refreshCartoonList();
			return true;
		}		
		return false;
	}	
	
	/**
	 * Finishes the current {@link #actionMode} and nulls it out.
	 * @return Returns true if {@link #actionMode} could be finished or false if it was not shown.
	 */
	public boolean clearSelection() {
		// The name is cleared even when no action mode is showing.
		selectedFolderName = null;
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
			return true;
		} else {
			return false;
		}		
	}	
	
	/**
	 * Forwards any interesting results to the correct methods
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the splash started in onResume; 2046 is the creation wizard started in
        // onClick.
        switch (requestCode) {
        case 1:
        	// splash activity.
        	this.splashShown = true;
        	// Any non-OK splash result, such as back pressed, closes this activity too.
        	if (resultCode != Activity.RESULT_OK) {
        		finish();
        	}
        	break;
        case 2046:
        	// creation wizard.
            if (data != null && resultCode == Activity.RESULT_OK) {
            	
            	// This is where the new cartoon is created.
                int panePlacement = data.getIntExtra("PanePlacement", 1);
                int paneType = data.getIntExtra("PaneType", 1);
                openNewCartoon(panePlacement, data.getBooleanExtra("LayerDivision", false), paneType);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Handle button clicks.
     */
	@Override
	public void onClick(View view) {
		// Whatever was clicked, clearSelection runs after the switch, including for the purchase
		// button.
		switch (view.getId()) {
		case 1:
			// creation wizard.
			if (!blockIfSpenMissing()) {
				try {
					Intent intent = new Intent(MainActivity.this, CreationWizardActivity.class);
					MainActivity.this.startActivityForResult(intent, 2046);
				} catch(Exception e) {

				}
			}
			break;
		case 2:
			// create a blank paper.
			if (!blockIfSpenMissing()) {
				openNewCartoon(-1, false, -1);
			}
			break;
		case 3:
			// edit the choosed cartoon.
			if (!blockIfSpenMissing()) {
				String folderName = (String)view.getTag();
				try {
					Intent intent = new Intent(MainActivity.this, WorkActivity.class);
					// The tag holds the bare name, so the suffix is added back here.
					intent.putExtra("FolderName", folderName + ".cartoonist");
					MainActivity.this.startActivity(intent);		
				} catch(Exception e) {

				}		
			}
			break;
		case R.id.purchase_button:
			// purchase button.
			PurchaseLauncher.launch(this);
			break;
		default:
			break;
		}
		
		clearSelection();
	}
	
	/**
	 * Initialize controls and see if we should show the interstitial ad.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// measure screen size
		measureScreen();
		
		// init layout inflater.
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Take note of the root layout
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.root);
		// Both root and scroll view send touches to onTouch, but only an ACTION_UP on scroll_view
		// clears the selection.
		rootLayout.setOnTouchListener(this);
		
		// set the scroll view listener.
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		scrollView.setOnTouchListener(this);
		
		// show unsupported message if we should.
		unsupportedText = (TextView)this.findViewById(R.id.info_device_not_supported_text);

		// calculate some sizes.
		cellHeight = (int)(screenDiagonal * 0.13f);
		// Width is a fixed fraction of height. With a 2400 diagonal, cellHeight is 312 and
		// cellWidth is 278.
		cellWidth = (int)(screenDiagonal * 0.13f * 0.89285713f);
		// Columns fill about 80% of the width; for example, (0.8 * 720) / 278 = 2. The clamp to 1
		// keeps the modulo in addFolderCell from dividing by zero.
		columnCount = (int)((0.8f * screenWidth) / cellWidth);
		if (columnCount <= 0) {
			columnCount = 1;
		}
		// The spare width is split into 4 + 2 * columns margin units: one margin on each side of
		// every cell, plus two per side of container padding. For example, (720 - 556) / 8 = 20.
		cellMargin = (screenWidth - (columnCount * cellWidth)) / (4 + columnCount * 2);
		thumbnailHeight = (int)(0.7f * cellHeight);
		thumbnailWidth = (int)(0.7f * cellWidth);
		nameTopMargin = (int)(screenDiagonal * 0.13f * 0.3f);
		
		// Set margin
		int margin = cellMargin * 2;
		folderContainer = (LinearLayout)findViewById(R.id.folder_list_container);
		folderContainer.setPadding(margin, margin, margin, margin);
		
		// Initialize S Pen.
		initSpen();
		
		// Initialize Cartoonist Folder.
		String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// This must be set before refreshCartoonList reads it.
		cartoonFolder = new File(storagePath + "/Cartoonist");
		
		// Create cartoon list.
		refreshCartoonList();
		
		// Handle click on purchase button
        Button purchaseButton = (Button)findViewById(R.id.purchase_button);
        purchaseButton.setOnClickListener(this);
		
		// preferences is assigned here; shouldShowInterstitial returns false while it is null.
		preferences = MainActivity.this.getSharedPreferences("Preferences", MODE_PRIVATE);

        // Create an ad.
     	adView = (AdView)findViewById(R.id.adView);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	// Start loading the ad in the background.
    	adView.loadAd(adRequest);
	}

	/**
	 * Initializes the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Cleans up the advertisement.
	 */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		adView.destroy();
		super.onDestroy();
	}
	
	/**
	 * Shows the context action bar for a cartoon.
	 * @param view The folder cell.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case 1:
		case 2:
			// Reject long clicks on these items but (unset the selection first).
			return clearSelection();
		case 3:
			selectedFolderName = (String)view.getTag();
			// selectedFolderName is set before the mode starts because the dialog listeners read
			// it from this activity.
			actionMode = startActionMode(new ContextActionCallback(MainActivity.this));
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Handles the selection of the "More" menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.more:
			try {
				Intent intent = new Intent(MainActivity.this, MoreActivity.class);
				startActivity(intent);
			} catch(Exception e) {

			}	
            return true;
        default:
            return false;
		}
	}

	/**
	 * Pauses the advertisement.
	 */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	/**
	 * Forwards onResume to the ad, shows the splash ad if we should
	 * and checks if the S Pen is there again if this activity comes to
	 * the front again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Show splash activity.
		if (!this.splashShown && shouldShowInterstitial()) {
			try {
				Intent intent = new Intent(MainActivity.this, SplashActivity.class);
				MainActivity.this.startActivityForResult(intent, 1);
			} catch(Exception e) {
			}
		}
		// The flag is cleared on every resume, so it only skips the one resume right after the
		// splash returns.
		this.splashShown = false;
		
		adView.resume();
		
		// If returning to this activity, the spen could now be available
		initSpen();
		refreshCartoonList();
	}

	/**
	 * Handles touches on the scroll view and clears the selection
	 * if the user touched empty space.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
        // The mask strips the pointer-index bits, so multi-touch variants still match.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        	switch (view.getId()) {
        	case R.id.scroll_view:
        		return clearSelection();
			default:
				break;
			}
        default:
        	break;
        }
        return false;
	}	
}
