/*
 * Lists the accidental marks a note can carry, including none at all.
 */
package com.a.notation;

public enum Accidental {
	None,
	Sharp,
	Flat,
	Natural
}
