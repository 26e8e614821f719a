/*
 * Stores one drawn head's stem x and centre y for later stem placement.
 */
package com.a.notation;

final class NotePosition {

	final ChordRenderer renderer;
	float xPosition;
	float yPosition;

	NotePosition(ChordRenderer renderer) {
		this.renderer = renderer;
		xPosition = 0.0F;
		yPosition = 0.0F;
	}
}
