/*
 * Names the seven note letters plus Undefined, which the index code treats as C.
 */
package com.a.notation;

public enum Step {
	A, B, C, D, E, F, G, Undefined
}
