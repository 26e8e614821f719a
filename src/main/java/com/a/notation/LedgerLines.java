/*
 * Places a note on the staff as a line position, counted in diatonic steps with the middle line at
 * zero and staff lines at the even positions -4 to 4. From that position it derives how many
 * ledger lines the note needs above or below the five lines.
 */
package com.a.notation;

public final class LedgerLines {
	
	/**
	 * The reference notes sit at known positions: treble G4 at -2 and bass F3 at +2.
	 */
	private static final Note trebleReference = new Note(Step.G, Accidental.None, 4);
	private static final Note bassReference = new Note(Step.F, Accidental.None, 3);
	
	/**
	 * Counts diatonic steps so that A0 is 0; for example, G4 gives -5 + 4 + 4*7 = 27.
	 */
	private static int diatonicIndex(Note note) {
		int octave = note.octave;
		int index;
		switch (note.step) {
			case A:
				index = 5;
				break;
			case B:
				index = 6;
				break;
			case C:
				index = 0;
				break;
			case D:
				index = 1;
				break;
			case E:
				index = 2;
				break;
			case F:
				index = 3;
				break;
			case G:
				index = 4;
				break;
			default:
				index = 0;
		}
		return -5 + index + octave * 7;
	}
	
	public static int linePosition(Note note, Clef clef) {
		int noteIndex = diatonicIndex(note);
		int refIndex;
		Note refNote;
		switch (clef) {
			case BassClef:
			{
				refNote = bassReference;
			}
			break;
			case TrebleClef:
			{
				refNote = trebleReference;
			}
			break;
			default:
			{
				// For any other clef the reference is A0, whose index and offset are both 0, so
				// the position equals the raw index.
				refNote = new Note(Step.A, Accidental.None, 0);
			}
		}
		refIndex = diatonicIndex(refNote);
		// For example, B4 in treble clef gives 29 - 27 = 2, and adding -2 puts it on the middle
		// line at 0.
		int noteLinePosition = noteIndex - refIndex;
		int refLinePosition;
		switch (clef) {
		case BassClef:
			refLinePosition = 2;
			break;
		case TrebleClef:
			refLinePosition = -2;
			break;
		default:
			refLinePosition = 0;
		}
		return refLinePosition + noteLinePosition;
	}
	
	public static int ledgerLinesAbove(Note note, Clef clef) {
		int linePosition = linePosition(note, clef);
		// Positions up to 5 need no ledger line, since 4 is the top line and 5 is the space just
		// above it.
		if (linePosition <= 5) {
			return 0;
		}
		linePosition = Math.abs(linePosition);
		// For example, A5 in treble clef is 35 - 27 - 2 = 6, so ceil(0.5) = 1 line; C6 is 8, so
		// ceil(1.5) = 2 lines.
		int aboveNum = (int)Math.ceil((linePosition - 5) / 2.0f);
		return aboveNum;
	}
	
	public static int ledgerLinesBelow(Note note, Clef clef) {
		int linePosition = linePosition(note, clef);
		if (linePosition >= -5) {
			return 0;
		}
		// This mirrors the count above: C4 in treble clef is at -6, which gives one ledger line.
		linePosition = Math.abs(linePosition);
		int belowNum = (int)Math.ceil((linePosition - 5) / 2.0f);
		return belowNum;
	}
}
