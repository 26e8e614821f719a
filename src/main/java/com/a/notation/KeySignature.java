/*
 * Lists major key signatures; C major appears twice, once for sharps and once for flats.
 */
package com.a.notation;

public enum KeySignature {
	C_Major_Sharps,
	G_Major,
	D_Major,
	A_Major,
	E_Major,
	B_Major,
	F_Sharp_Major,
	C_Sharp_Major,
	C_Major_Flats,
	F_Major,
	B_Flat_Major,
	E_Flat_Major,
	A_Flat_Major,
	D_Flat_Major,
	G_Flat_Major,
	C_Flat_Major
}
