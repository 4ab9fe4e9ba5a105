/*
 * Draws the view's text as a vector outline sized to fill the view, with a soft dark halo, instead
 * of using normal TextView drawing. fitTextToSize binary-searches a text size at which the longest
 * line fits a fraction of the width and height. It then applies that size and rebuilds textPath
 * from every line, and it runs from onMeasure, onSizeChanged and onTextChanged. onDraw reads
 * textPath and strokeWidth and paints them with the shared paint, while init makes the TextView's
 * own glyphs transparent so only the path is seen.
 */
package com.dratero.cartoonistfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class AutoFillTextView extends TextView {
    private Paint paint = new Paint();
    
	/**
	 * textPath collects the outlines of all lines and is what onDraw paints; linePath is scratch
	 * space for one line at a time.
	 */
	Path textPath = new Path();
	Path linePath = new Path();
	
	Rect textBounds = new Rect();
	
	/**
	 * One twentieth of the fitted text size; onDraw strokes with 1, 2 and 3 times this.
	 */
	float strokeWidth;
	/**
	 * When true, fitTextToSize lets text use 0.9 of the width and 0.65 of the height instead of
	 * the smaller padded fractions.
	 */
	boolean noPadding;

    public AutoFillTextView(Context context) {
        super(context);
        init();
    }

    public AutoFillTextView(Context context, AttributeSet attribs) {
        super(context, attribs);
        
        // Matches the raw attribute by name alone, so a "noPadding" attribute in any namespace
        // sets the flag.
        int numberOfAttributes = attribs.getAttributeCount();
        
        for (int i = 0; i != numberOfAttributes; ++i) {
        	String name = attribs.getAttributeName(i);
        	if (name != null && name.equals("noPadding")) {
        		noPadding = attribs.getAttributeBooleanValue(i, false);
        	}
        }
        
        init();
    }

    private void init() {
        // Transparent so the TextView still lays out and edits text while only the path drawn in
        // onDraw is visible.
        setTextColor(Color.TRANSPARENT);

        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        setOnKeyListener(new LineLimitKeyListener(this));
    }

    private void fitTextToSize(String text, int width, int height) {
        // Before layout the width is 0, so text size and textPath keep their previous values until
        // a real size arrives.
        if (width > 0) {
            int longestLine = -1;
            String longestString = null;
            // Number of lines in the text
            int lines = 0;

            String[] lineStrings = text.split("\n");
            
            for (String candidate : lineStrings) {
            	++lines;
                // longestString ends as the longest line.
                if (longestLine < candidate.length()) {
                    longestLine = candidate.length();
                    longestString = candidate;
                }
            }
            
            float widthRatio;
            float heightRatio;
            
            // Single-line text such as "Hi" fits the whole text into 0.55 of width and 0.24 of
            // height. In "Hi\nthere" only the longest line "there" is fitted, with a smaller 0.14
            // height share because several lines must stack.
            if (longestString == null || longestString.length() == text.length()) {
            	// All of the text is on one line: anchor to it
            	widthRatio = 0.55f; 
            	heightRatio = 0.24f;
            	longestString = text;
            } else {
            	// The text is split over multiple lines: anchor to the longest line
                widthRatio = 0.55f; 
                heightRatio = 0.14f;
            }
            
            if (noPadding) {
            	widthRatio = 0.9f; // No padding means more space
            	heightRatio = 0.65f;
            }
            
            // Empty text is measured as "0", so its bounds are not empty and the search does not
            // climb to the 500 px ceiling.
            if (longestString.length() == 0) {
            	// Make sure we always get at least one character's size
            	longestString = "0";
            }
            
            final int maxTextWidth = (int)(width * widthRatio);
            final int maxTextHeight = (int)(height * heightRatio);

            float min = 2; // Can't go lower than this
            float max = 500; // Can't go higher than this
            
            // Bisection on pixel size: a guess whose bounds reach either limit becomes the new
            // max, otherwise the new min. After about ten halvings of the 498 px range, min is the
            // largest tested size that fits, or 2.
            while ((max - min) > 0.5f) {
                float guess = (max + min) / 2;

                paint.setTextSize(guess);
                
                paint.getTextBounds(longestString, 0, longestString.length(), textBounds);

                if (Math.abs(textBounds.width()) >= maxTextWidth || Math.abs(textBounds.height()) >= maxTextHeight) {
                    max = guess;
                } else {
                    min = guess;
                }
            }
            
            // Pixel units, so getLineHeight below reflects exactly the fitted size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, min);

            // For example, with height 200, two lines, 40 px line height and no bottom padding,
            // the first baseline is 100 + 0·40 − 0 − 4 = 96 and the second is 136.
            final float lineHeight = getLineHeight();

            // Baseline of the first line, so that the block of lines is vertically centred
            float yCoor = height / 2 + ((1.0f + (-0.5f * lines)) * lineHeight) - getPaddingBottom() - (0.1f * lineHeight);
            
            Align align;
            float xCoor;
            
            // Only right gravity anchors lines to the right edge; every other gravity centres them
            // on width / 2.
            if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
            	align = Align.RIGHT;
            	xCoor = width;
            } else {
            	align = Align.CENTER;
            	xCoor = width / 2;
            }
            
            strokeWidth = min / 20;
            
        	paint.setTextAlign(align);
        	
        	// Anti-aliasing is off while the outlines are built; onDraw switches it back on for
        	// painting.
        	paint.setAntiAlias(false);
            paint.setTextSize(min);
            
            textPath.reset();
            linePath.reset();
            lineStrings = text.split("\n");
            
            int lineNum = 0;
            
            for (String candidate : lineStrings) {
            	
            	// Each line is placed one lineHeight lower than the one before, starting at yCoor.
            	paint.getTextPath(candidate, 0, candidate.length(), xCoor, yCoor + (lineNum * lineHeight), linePath);
            	linePath.close();
            	textPath.addPath(linePath);
            	++lineNum;
            }
            
            textPath.close();
            
            // Now the textPath is all of the lines on the screen
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// Draws background and the transparent text; the visible text comes only from the path
    	// passes below.
    	super.onDraw(canvas);
    	
    	paint.setAntiAlias(true);
    	
    	// With FILL_AND_STROKE, each wider and fainter pass spreads further out: a 40 px fit gives
    	// strokes of 2, 4 and 6 px at alpha 128, 64 and 32.
    	paint.setARGB(128, 0, 0, 0);
    	paint.setStrokeWidth(strokeWidth * 1);
    	canvas.drawPath(textPath, paint);
    	
    	paint.setARGB(64, 0, 0, 0);
    	paint.setStrokeWidth(strokeWidth * 2);
    	canvas.drawPath(textPath, paint);
    	
    	paint.setARGB(32, 0, 0, 0);
    	paint.setStrokeWidth(strokeWidth * 3);
    	canvas.drawPath(textPath, paint);
    	
    	// Opaque white fill last, covering the inner part of the halo so only the outer rim stays
    	// dark.
    	paint.setARGB(255, 255, 255, 255);
    	paint.setStrokeWidth(0);
    	canvas.drawPath(textPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Refits to the size offered by the parent before the measured size is committed.
        fitTextToSize(getText().toString(), width, height);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only on a real size change, so equal sizes skip the search.
        if (w != oldw || h != oldh) {
            fitTextToSize(getText().toString(), w, h);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Uses the current view size; before layout this is 0, so the fit waits for measurement.
        fitTextToSize(text.toString(), getWidth(), getHeight());
    }
    
    /**
     * Every interaction flag follows the one argument, so editing is switched on or off as a
     * whole.
     */
    public void setEditable(boolean editable) {
    	// Prevent "focus"
    	setFocusable(editable);
    	setClickable(editable);
    	setCursorVisible(editable);
    	setLongClickable(editable);
    }
}
