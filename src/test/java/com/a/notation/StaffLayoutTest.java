/*
 * Checks StaffLayout's mapping between staff degrees and key numbers, and how accidentals are
 * spelled and shown for single notes under a given key signature. Each accidental case resolves
 * one key through the helper and checks the spelled step, the real accidental and the one
 * displayed.
 */
package com.a.notation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Vector;

public class StaffLayoutTest {
	@Test
	public void degreesAndSemitonesConvertBothWays() {
		// A0, B0, C1, C4 (degree 23 is middle C, key 39)
		assertEquals(0, StaffLayout.degreeToSemitone(0));
		// From B0 to C1 is one semitone, so degrees 1 and 2 differ by one.
		assertEquals(2, StaffLayout.degreeToSemitone(1));
		assertEquals(3, StaffLayout.degreeToSemitone(2));
		assertEquals(39, StaffLayout.degreeToSemitone(23));
		assertEquals(23, StaffLayout.semitoneToDegree(39));
		// A key one semitone above middle C has no degree of its own, so the result is −1.
		assertEquals(-1, StaffLayout.semitoneToDegree(40));
		assertEquals(-1, StaffLayout.semitoneToDegree(1));
	}

	/**
	 * Wraps one key as a single one-note chord, resolves it with the other arguments held fixed,
	 * and returns the first note of the first chord.
	 */
	private static Note resolve(int key, KeySignature keySignature) {
		Vector<Vector<Integer>> input = new Vector<Vector<Integer>>();
		input.add(new Vector<Integer>());
		input.get(0).add(key);
		Vector<?> chord = (Vector<?>) StaffLayout.resolveAccidentals(input, 2, Clef.TrebleClef, keySignature, 39, 51).get(0);
		return (Note) chord.get(0);
	}

	@Test
	public void theKeySignatureDecidesWhichAccidentalsAreShown() {
		// D major: F sharp is in the key, F needs a natural
		Note fSharp = resolve(45, KeySignature.D_Major);
		assertEquals(Step.F, fSharp.step);
		assertEquals(Accidental.Sharp, fSharp.accidental);
		// The sharp is already in the key signature, so nothing is displayed.
		assertEquals(Accidental.None, fSharp.displayedAccidental);
		assertEquals(Accidental.Natural, resolve(44, KeySignature.D_Major).displayedAccidental);
		// B-flat major spells the black key as B flat, in the key; B needs a natural
		Note bFlat = resolve(49, KeySignature.B_Flat_Major);
		assertEquals(Step.B, bFlat.step);
		assertEquals(Accidental.Flat, bFlat.accidental);
		assertEquals(Accidental.None, bFlat.displayedAccidental);
		// The white key under a flat signature needs a displayed natural.
		assertEquals(Accidental.Natural, resolve(50, KeySignature.B_Flat_Major).displayedAccidental);
		// C major shows the sharp
		assertEquals(Accidental.Sharp, resolve(45, KeySignature.C_Major_Sharps).displayedAccidental);
	}
}
