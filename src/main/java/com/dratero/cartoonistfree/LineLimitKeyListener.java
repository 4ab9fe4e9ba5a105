package com.dratero.cartoonistfree;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class LineLimitKeyListener implements View.OnKeyListener {
	final AutoFillTextView textView;
	
	LineLimitKeyListener(AutoFillTextView textView) {
		this.textView = textView;
	}
	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts only when Enter is released; returning false leaves the key to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
			String rawText = ((EditText)v).getText().toString();
			
			// Split the lines, keeping a trailing empty line.
			String splitText[] = rawText.split("\\n", -1);
			
			// If there are too many lines remove the last one,
			// keeping at most two lines.
			if (splitText.length >= 3) {
				// Get rid of the excessive line.
				rawText = rawText.substring(0, rawText.lastIndexOf("\n"));
				
				// Replace text.
				((EditText)v).setText("");
				((EditText)v).append(rawText);
			}
		}
		return false;
	}
}
