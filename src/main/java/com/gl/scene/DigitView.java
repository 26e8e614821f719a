/*
 * Shows one digit at a time by swapping a single child node. The constructor lays out the glyphs
 * "0123456789" once and moves each glyph to x 0, so any digit appears at the same spot.
 */
package com.gl.scene;

/**
 * <code>DigitView</code> 
 * 
 * <p>Single-digit renderer.</p>
 */
public final class DigitView extends GroupNode {

	private GroupNode digits = new GroupNode();
	private int currentDigit = -1;
	private float maxWidth = 0.0f;
	private float size = 0.0f;
	
	public DigitView(TextLayout textLayout, float size) {
		final TextBlock content = textLayout.layout("0123456789", size);
		digits = content.glyphs;
		for (int i = 0; i < digits.getChildCount(); i++) {
			final Plane plane = (Plane) digits.getChild(i);
			plane.setTranslationX(0.0f);
			maxWidth = Math.max(plane.getWidth(), maxWidth);
		}
		this.size = size;
	}
	
	public final float getMaxWidth() {
		return maxWidth;
	}
	
	public final void setDigit(int digit) {
		digit %= 10;
		if (digit != currentDigit) {
			// The first call finds no child, and later calls remove the digit shown before.
			if (getChildCount() > 0) {
				removeChildAt(0);
			}
			addChild(digits.getChild(digit));
		}
		this.currentDigit = digit;
	}
}
