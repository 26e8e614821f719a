/*
 * Lists the clefs the staff code places, plus an undefined fallback.
 */
package com.a.notation;

public enum Clef {
	TrebleClef,
	BassClef,
	Undefined
}
