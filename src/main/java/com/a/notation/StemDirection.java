/*
 * The two stem directions; layoutChord picks one from the balance of notes above and below the
 * middle line.
 */
package com.a.notation;

enum StemDirection {
	Up, Down
}
