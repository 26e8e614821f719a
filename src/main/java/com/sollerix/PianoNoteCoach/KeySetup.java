package com.sollerix.PianoNoteCoach;

import com.a.notation.KeySignature;
import com.a.notation.StaffNote;

import java.util.Vector;

/**
 * Mutable holder. keyGroups stays null until the first Practice entry fills it.
 */
final class KeySetup
{
	// ------------ Construction ------------

	KeySetup()
	{
    	keySignature = KeySignature.C_Major_Sharps;
    	keyGroups = null;
	}

	// ------------ Interface ------------
	
	// Key signature of the current setup
	public KeySignature keySignature = null;

	// Note groups to play
	public Vector<Vector<StaffNote>> keyGroups = null;
}
