/*
 * Shows an integer from 0 to 999 as a row of three DigitViews centered on the origin, and setValue
 * splits the value into one digit per view.
 */
package com.gl.scene;

/**
 * <code>NumberDisplay</code> 
 * 
 * <p>Creates a series of digit views.</p>
 * 
 */
public final class NumberDisplay extends GroupNode {

	private int maxValue = 0;
	private int currentValue = -1;
	
	private int digitCount = 0;
	private DigitView[] digitViews;
	
	public NumberDisplay(TextLayout textLayout, float size) {
		maxValue = 999;
		// log10(999) is about 2.9996, so this gives floor(3.9996) = 3 digits.
		digitCount = (int) Math.floor(1.0 + Math.log10(Math.abs(maxValue)));
		digitViews = new DigitView[digitCount];
		final float half = digitCount / 2.0f - 0.5f;
		for (int i = 0; i < digitCount; i++) {
			DigitView dv = new DigitView(textLayout, size);
			// With three digits half is 1.0, so the views sit at -1, 0 and 1 times the widest
			// glyph width.
			final float x = dv.getMaxWidth() * (i + -half);
			dv.setTranslationX(x);
			addChild(dv);
			digitViews[i] = dv;
		}
	}
	
	public final void setValue(int value) {
		if (value != currentValue && value > maxValue) {
			value = maxValue;
		}
		for (int i = 0; i < digitCount; i++) {
			// For 42 the divisors are 100, 10 and 1, giving digits 0, 4 and 2.
			int digit = (value / (int) Math.pow(10, digitCount - 1 - i)) % 10;
			digitViews[i].setDigit(digit);
		}
		currentValue = value;
	}
}
