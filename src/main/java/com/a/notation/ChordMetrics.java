/*
 * Holds one chord layout's result: the accidental-column width and the horizontal advance.
 */
package com.a.notation;

public final class ChordMetrics {

	final ChordRenderer renderer;
	float accidentalSpace;
	float advanceWidth;

	ChordMetrics(ChordRenderer renderer) {
		this.renderer = renderer;
		accidentalSpace = 0.0F;
		advanceWidth = 0.0F;
	}
}
