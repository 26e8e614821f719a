/*
 * Converts chords of semitone numbers into staff notes and supplies key-signature data. In
 * resolveAccidentals, placeNote spells each semitone as a step, accidental and octave, and
 * ledger-line counts then choose the treble or bass staff. applyKeyAccidental compares each step
 * with the key's sharpPositions and flatPositions, which build their lists from the key's
 * accidental count and the octave table in accidentalOffsets. degreeToSemitone and
 * semitoneToDegree convert between scale degrees and semitones. Small ordinal maps, cached in
 * static fields on first use, drive the switches over keys, clefs and accidentals.
 */
package com.a.notation;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public final class StaffLayout {

	private static int[] clefOrdinalCache;
	private static int[] accidentalOrdinalCache;
	private static int[] keyOrdinalCache;
	private static final int[] degreeSemitones = { 0, 2, 4, 5, 7, 9, 11 };
	private static final int[] semitoneDegrees = { 0, -1, 1, -1, 2, 3, -1, 4,
			-1, 5, -1, 6 };

	/**
	 * Degrees 0 and 1 give 0 and 2; from degree 2 on, every 7 degrees add 12 semitones above 3,
	 * using the major-scale offsets. So degree 4 gives 3 + 4 = 7 and degree 9 gives 12 + 3 = 15. A
	 * negative degree leaves a negative step, and the table lookup throws.
	 */
	public static int degreeToSemitone(int degree) {
		switch (degree) {
		case 0:
			return 0;
		case 1:
			return 2;
		default:
			int relative = degree - 2;
			int octave = relative / 7;
			int step = relative % 7;
			return octave * 12 + 3 + degreeSemitones[step];
		}
	}

	/**
	 * Semitone 3 is C in octave 1, and each 12 above it moves up one octave; semitones 0 to 2 are
	 * raised by 12 with the octave lowered, giving A, A sharp or B flat, and B in octave 0. Black
	 * keys use the flat spelling only when preferredAcc is Flat. Negative input gives an undefined
	 * step in octave 0. For example, 15 gives C in octave 2, and 16 gives D flat or C sharp.
	 */
	private static StaffNote placeNote(int semitone, Accidental preferredAcc) {
		Note note;
		if (semitone < 0) {
			note = new Note(Step.Undefined, Accidental.None, 0);
		} else {
			int octaveOffset = 0;
			if (semitone < 3) {
				semitone += 12;
				octaveOffset = -1;
			}
			int relative = semitone - 3;
			int octave = 1 + relative / 12 + octaveOffset;
			switch (relative % 12) {
			case 0:
				note = new Note(Step.C, Accidental.None, octave);
				break;
			case 1:
				if (preferredAcc == Accidental.Flat)
					note = new Note(Step.D, Accidental.Flat, octave);
				else
					note = new Note(Step.C, Accidental.Sharp, octave);
				break;
			case 2:
				note = new Note(Step.D, Accidental.None, octave);
				break;
			case 3:
				if (preferredAcc == Accidental.Flat)
					note = new Note(Step.E, Accidental.Flat, octave);
				else
					note = new Note(Step.D, Accidental.Sharp, octave);
				break;
			case 4:
				note = new Note(Step.E, Accidental.None, octave);
				break;
			case 5:
				note = new Note(Step.F, Accidental.None, octave);
				break;
			case 6:
				if (preferredAcc == Accidental.Flat)
					note = new Note(Step.G, Accidental.Flat, octave);
				else
					note = new Note(Step.F, Accidental.Sharp, octave);
				break;
			case 7:
				note = new Note(Step.G, Accidental.None, octave);
				break;
			case 8:
				if (preferredAcc == Accidental.Flat)
					note = new Note(Step.A, Accidental.Flat, octave);
				else
					note = new Note(Step.G, Accidental.Sharp, octave);
				break;
			case 9:
				note = new Note(Step.A, Accidental.None, octave);
				break;
			case 10:
				if (preferredAcc == Accidental.Flat)
					note = new Note(Step.B, Accidental.Flat, octave);
				else
					note = new Note(Step.A, Accidental.Sharp, octave);
				break;
			case 11:
				note = new Note(Step.B, Accidental.None, octave);
				break;
			default:
				note = new Note(Step.A, Accidental.None, octave);
			}
		}
		return new StaffNote(note.step, note.accidental, note.octave);
	}

	/**
	 * Returns the key's flats in signature order B, E, A, D, G, C, F, as many as the key map gives
	 * (1 for F major up to 7 for C flat major), each with its octave for the clef; keys without
	 * flats give an empty vector.
	 */
	public static Vector flatPositions(KeySignature keySignature, Clef clef) {
		Vector flats = new Vector();
		int numFlats = 0;
		switch (keyOrdinalMap()[keySignature.ordinal()]) {
		case 10:
			numFlats = 1;
			break;
		case 11:
			numFlats = 2;
			break;
		case 12:
			numFlats = 3;
			break;
		case 13:
			numFlats = 4;
			break;
		case 14:
			numFlats = 5;
			break;
		case 15:
			numFlats = 6;
			break;
		case 16:
			numFlats = 7;
		}
		int[] flatOffsets = accidentalOffsets(clef, Accidental.Flat);
		if (numFlats > 0)
			flats.add(new Note(Step.B, Accidental.Flat, flatOffsets[0]));
		if (numFlats >= 2)
			flats.add(new Note(Step.E, Accidental.Flat, flatOffsets[1]));
		if (numFlats >= 3)
			flats.add(new Note(Step.A, Accidental.Flat, flatOffsets[2]));
		if (numFlats >= 4)
			flats.add(new Note(Step.D, Accidental.Flat, flatOffsets[3]));
		if (numFlats >= 5)
			flats.add(new Note(Step.G, Accidental.Flat, flatOffsets[4]));
		if (numFlats >= 6)
			flats.add(new Note(Step.C, Accidental.Flat, flatOffsets[5]));
		if (numFlats >= 7)
			flats.add(new Note(Step.F, Accidental.Flat, flatOffsets[6]));
		return flats;
	}

	/**
	 * Takes a vector of chords, each a vector of Integer semitones, and returns a matching vector
	 * of StaffNote vectors. Keys mapped 9 to 16 (C major with flats and the flat keys) spell black
	 * keys as flats, and all other keys as sharps. Fewer than 2 allowed ledger lines gives an
	 * empty result.
	 */
	public static Vector resolveAccidentals(Vector input, int maxLedgerLines,
			final Clef preferredClef, KeySignature keySignature,
			int sharpStep, int flatStep) {

		Accidental preferredAcc = Accidental.Sharp;
		switch (keyOrdinalMap()[keySignature.ordinal()]) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			preferredAcc = Accidental.Flat;
			break;
		default:
			preferredAcc = Accidental.Sharp;
		}

		Vector result = new Vector();

		if (maxLedgerLines < 2) {
			return result;
		}
		// Counts naturals across every chord, not per chord, so the exemption below covers only
		// the first natural in the whole input.
		int numAccidentals = 0;

		for (Enumeration e = input.elements(); e.hasMoreElements();) {
			Vector chordIn = (Vector) e.nextElement();
			Vector chordOut = new Vector();
			for (Enumeration e2 = chordIn.elements(); e2.hasMoreElements();) {
				Integer semitone = (Integer) e2.nextElement();
				StaffNote candidate = placeNote(semitone.intValue(),
						preferredAcc);
				// First pass: a note that needs more ledger lines than the limit minus 2 on one
				// staff goes to the other staff. With a limit of 3, a note two lines above the
				// bass staff goes to treble. With a limit of 2, a note one line above the bass
				// staff follows preferredClef, and Undefined is decided at random.
				int ledgerInTreble = LedgerLines.ledgerLinesBelow(candidate,
						Clef.TrebleClef);
				int ledgerInBass = LedgerLines.ledgerLinesAbove(candidate,
						Clef.BassClef);
				if ((ledgerInBass == 1) && (maxLedgerLines == 2)) {
					boolean treble = false;
					switch (clefOrdinalMap()[preferredClef.ordinal()]) {
					case 1:
						treble = true;
						break;
					case 2:
						treble = false;
						break;
					case 3:
						treble = coinFlip();
					}
					candidate.treble = treble;
					applyKeyAccidental(candidate, keySignature);
					chordOut.add(candidate);
				} else if (ledgerInBass > (maxLedgerLines - 2)) {
					candidate.treble = true;
					applyKeyAccidental(candidate, keySignature);
					chordOut.add(candidate);
				} else if (ledgerInTreble > (maxLedgerLines - 2)) {
					candidate.treble = false;
					applyKeyAccidental(candidate, keySignature);
					chordOut.add(candidate);
				}
			}
			for (Enumeration e2 = chordIn.elements(); e2.hasMoreElements();) {
				Integer semitone = (Integer) e2.nextElement();
				StaffNote candidate = placeNote(semitone.intValue(),
						preferredAcc);
				int ledgerInTreble = LedgerLines.ledgerLinesBelow(candidate,
						Clef.TrebleClef);
				int ledgerInBass = LedgerLines.ledgerLinesAbove(candidate,
						Clef.BassClef);
				// Second pass: the same tests, negated, add only the notes the first pass skipped,
				// so each semitone appears once and forced notes come first.
				if ((ledgerInBass > (maxLedgerLines - 2))
						|| (ledgerInTreble > (maxLedgerLines - 2)))
					continue;
				// A lone note follows preferredClef; in a chord, every remaining note goes to
				// bass.
				if (chordIn.size() == 1) {
					boolean treble = false;
					switch (clefOrdinalMap()[preferredClef.ordinal()]) {
					case 1:
						treble = true;
						break;
					case 2:
						treble = false;
						break;
					case 3:
						treble = coinFlip();
					}
					candidate.treble = treble;
				} else {
					candidate.treble = false;
				}
				applyKeyAccidental(candidate, keySignature);
				chordOut.add(candidate);
			}

			// after the first natural, naturals are respelled with the key's accidental
			for (Iterator ca = chordOut.iterator(); ca.hasNext();) {
				Note note = (Note) ca.next();
				if (note.displayedAccidental != Accidental.Natural)
					continue;
				numAccidentals++;
				int dpos = note.diatonicPosition();
				if (numAccidentals <= 1)
					continue;
				// A later natural keeps its sign if it falls on sharpStep under a flat preference,
				// or on flatStep under a sharp preference.
				if ((dpos == sharpStep) && (preferredAcc != Accidental.Sharp))
					continue;
				if ((dpos == flatStep) && (preferredAcc != Accidental.Flat))
					continue;
				note.displayedAccidental = Accidental.None;
				note.accidental = preferredAcc;
			}

			result.add(chordOut);
		}

		return result;
	}

	/**
	 * Changes note in place, using the key signature for its own staff. Only the step is compared,
	 * not the octave: if the key sharps or flats that step, a matching displayed accidental is
	 * dropped and a plain note gets a natural. In G major, F sharp shows nothing and F shows a
	 * natural, while F flat is left as is.
	 */
	private static void applyKeyAccidental(StaffNote note,
			KeySignature keySignature) {
		StaffNote corrected = note;
		Clef clef = note.treble ? Clef.TrebleClef : Clef.BassClef;
		Vector sharps = sharpPositions(keySignature, clef);
		if (sharps.size() > 0)
			for (Enumeration e = sharps.elements(); e.hasMoreElements();) {
				Note temp = (Note) e.nextElement();
				if (temp.step != corrected.step) {
					continue;
				}
				if (corrected.displayedAccidental == Accidental.Sharp)
					corrected.displayedAccidental = Accidental.None;
				else if (corrected.displayedAccidental == Accidental.None)
					corrected.displayedAccidental = Accidental.Natural;
			}
		Vector flats = flatPositions(keySignature, clef);
		if (flats.size() <= 0) {
			return;
		}
		for (Enumeration e = flats.elements(); e.hasMoreElements();) {
			Note temp = (Note) e.nextElement();
			if (temp.step != corrected.step) {
				continue;
			}
			if (corrected.displayedAccidental == Accidental.Flat)
				corrected.displayedAccidental = Accidental.None;
			else if (corrected.displayedAccidental == Accidental.None)
				corrected.displayedAccidental = Accidental.Natural;
		}

	}

	/**
	 * Math.random() stays below 1, so true comes just under half the time.
	 */
	private static boolean coinFlip() {
		return Math.random() > 0.5D;
	}

	// Octaves of the key-signature accidentals for the given clef
	private static int[] accidentalOffsets(Clef clef, Accidental accidental) {
		int[] result = new int[7];
		switch (clefOrdinalMap()[clef.ordinal()]) {
		case 1:
			switch (accidentalOrdinalMap()[accidental.ordinal()]) {
			case 2:
				result[0] = 5;
				result[1] = 5;
				result[2] = 5;
				result[3] = 5;
				result[4] = 4;
				result[5] = 5;
				result[6] = 4;
				return result;
			case 3:
				result[0] = 4;
				result[1] = 5;
				result[2] = 4;
				result[3] = 5;
				result[4] = 4;
				result[5] = 5;
				result[6] = 4;
				return result;
			}
			break;
		case 2:
			switch (accidentalOrdinalMap()[accidental.ordinal()]) {
			case 2:
				result[0] = 3;
				result[1] = 3;
				result[2] = 3;
				result[3] = 3;
				result[4] = 2;
				result[5] = 3;
				result[6] = 2;
				break;
			case 3:
				result[0] = 2;
				result[1] = 3;
				result[2] = 2;
				result[3] = 3;
				result[4] = 2;
				result[5] = 3;
				result[6] = 2;
				break;
			}
			break;
		}
		return result;
	}

	/**
	 * Inverse of degreeToSemitone: semitones 0 and 2 give degrees 0 and 1, semitones outside the
	 * major scale give -1, and 15 gives 7 + 2 + 0 = 9. Negative input makes the step negative, and
	 * the lookup throws.
	 */
	public static int semitoneToDegree(int semitone) {
		switch (semitone) {
		case 0:
			return 0;
		case 1:
			return -1;
		case 2:
			return 1;
		default:
			int relative = semitone - 3;
			int octave = relative / 12;
			int step = relative % 12;
			int degree = semitoneDegrees[step];
			if (degree == -1) {
				return -1;
			}
			return octave * 7 + 2 + degree;
		}
	}

	public static Vector sharpPositions(KeySignature keySignature, Clef clef) {
		Vector sharps = new Vector();
		int numSharps = 0;
		switch (keyOrdinalMap()[keySignature.ordinal()]) {
		case 2:
			numSharps = 1;
			break;
		case 3:
			numSharps = 2;
			break;
		case 4:
			numSharps = 3;
			break;
		case 5:
			numSharps = 4;
			break;
		case 6:
			numSharps = 5;
			break;
		case 7:
			numSharps = 6;
			break;
		case 8:
			numSharps = 7;
		}
		int[] sharpOffsets = accidentalOffsets(clef, Accidental.Sharp);
		if (numSharps > 0)
			sharps.add(new Note(Step.F, Accidental.Sharp, sharpOffsets[0]));
		if (numSharps >= 2)
			sharps.add(new Note(Step.C, Accidental.Sharp, sharpOffsets[1]));
		if (numSharps >= 3)
			sharps.add(new Note(Step.G, Accidental.Sharp, sharpOffsets[2]));
		if (numSharps >= 4)
			sharps.add(new Note(Step.D, Accidental.Sharp, sharpOffsets[3]));
		if (numSharps >= 5)
			sharps.add(new Note(Step.A, Accidental.Sharp, sharpOffsets[4]));
		if (numSharps >= 6)
			sharps.add(new Note(Step.E, Accidental.Sharp, sharpOffsets[5]));
		if (numSharps >= 7)
			sharps.add(new Note(Step.B, Accidental.Sharp, sharpOffsets[6]));
		return sharps;
	}

	// Switch map over KeySignature ordinals
	private static int[] keyOrdinalMap() {
		// Case numbers encode the accidental count: 1 is C major with sharps, 2 to 8 are the sharp
		// keys by count, 9 is C major with flats, and 10 to 16 are the flat keys by count;
		// unlisted constants keep 0.
		if (keyOrdinalCache == null) {
			int[] map = new int[KeySignature.values().length];
			try {
				map[KeySignature.A_Flat_Major.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.A_Major.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.B_Flat_Major.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.B_Major.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.C_Flat_Major.ordinal()] = 16;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.C_Major_Flats.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.C_Major_Sharps.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.C_Sharp_Major.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.D_Flat_Major.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.D_Major.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.E_Flat_Major.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.E_Major.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.F_Major.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.F_Sharp_Major.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.G_Flat_Major.ordinal()] = 15;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[KeySignature.G_Major.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			keyOrdinalCache = map;
		}
		return keyOrdinalCache;
	}

	private static int[] clefOrdinalMap() {
		// Treble is 1, bass 2 and Undefined 3; the Undefined case leaves the staff choice to
		// coinFlip.
		if (clefOrdinalCache == null) {
			int[] map = new int[Clef.values().length];
			try {
				map[Clef.BassClef.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[Clef.TrebleClef.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[Clef.Undefined.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			clefOrdinalCache = map;
		}
		return clefOrdinalCache;
	}

	private static int[] accidentalOrdinalMap() {
		// None is 1, Sharp 2, Flat 3 and Natural 4, as accidentalOffsets expects.
		if (accidentalOrdinalCache == null) {
			int[] map = new int[Accidental.values().length];
			try {
				map[Accidental.Flat.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[Accidental.Natural.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[Accidental.None.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				map[Accidental.Sharp.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			accidentalOrdinalCache = map;
		}
		return accidentalOrdinalCache;
	}
}
