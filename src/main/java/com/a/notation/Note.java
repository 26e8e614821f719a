/*
 * Represents a pitch as a letter step, an accidental and an octave. It also keeps a separate
 * displayedAccidental, which starts equal to accidental and is what StaffRenderer reads when it
 * draws key-signature accidentals. Ordering goes by semitone position, while equality and hashing
 * go by the three spelled fields, so enharmonic notes compare as 0 yet are not equal.
 */
package com.a.notation;

 public class Note implements Comparable, Cloneable {
 	
 	public Note(Step step, Accidental accidental, int octave) {
 		super();
 		this.step = step;
 		this.accidental = accidental;
 		// The displayed accidental starts as a copy and can later be set apart from the sounding
 		// one.
 		this.displayedAccidental = accidental;
 		this.octave = octave;
 	}
 	 	
 	public Step step;
 	
 	public Accidental accidental;
 	
 	public Accidental displayedAccidental;
 	
 	public int octave;
 	
 	/**
 	 * Returns a semitone number with A0 at 0, so C4 gives 12*4 - 9 = 39. Sharp adds 1 and Flat
 	 * subtracts 1, while Natural and None leave it unchanged. Undefined adds no offset, the same
 	 * as C.
 	 */
 	private final static int computeDiatonicPosition(Note note) {
 		int position = 12 * note.octave - 9;
 		switch (note.step) {
			case C:
				position += 0;
				break;
			case D:
				position += 2;
				break;
			case E:
				position += 4;
				break;
			case F:
				position += 5;
				break;
			case G:
				position += 7;
				break;
			case A:
				position += 9;
				break;
			case B:
				position += 11;
				break;
		}
 		
 		switch (note.accidental) {
			case Flat:
				position--;
				break;
			case Sharp:
				position++;
				break;
		}
 		
 		return position;
 	}
 	
 	public final int diatonicPosition() {
 		return computeDiatonicPosition(this);
 	}
 	
 	/**
 	 * Gives a display name for each of the sixteen key signatures. C major has separate sharps and
 	 * flats wordings.
 	 */
 	public final static String keySignatureName(KeySignature keySignature) {
 		String name = "";
 		switch (keySignature) {
			case A_Flat_Major:
				name = "A-flat major";
				break;
			case A_Major:
				name = "A major";
				break;
			case B_Flat_Major:
				name = "B-flat major";
				break;
			case B_Major:
				name = "B major";
				break;
			case C_Flat_Major:
				name = "C-flat major";
				break;
			case C_Major_Flats:
				name = "C major (flats)";
				break;
			case C_Major_Sharps:
				name = "C major (sharps)";
				break;
			case C_Sharp_Major:
				name = "C-sharp major";
				break;
			case D_Flat_Major:
				name = "D-flat major";
				break;
			case D_Major:
				name = "D major";
				break;
			case E_Flat_Major:
				name = "E-flat major";
				break;
			case E_Major:
				name = "E major";
				break;
			case F_Major:
				name = "F major";
				break;
			case F_Sharp_Major:
				name = "F-sharp major";
				break;
			case G_Flat_Major:
				name = "G-flat major";
				break;
			case G_Major:
				name = "G major";
				break;
		}
 		
 		return name;
 	}
 	
 	/**
 	 * Uses Object.clone, so this is a field-by-field copy that includes displayedAccidental.
 	 */
 	protected Object clone() {
 		Note note = null;
 		try {
			note = (Note)super.clone();
		} catch (CloneNotSupportedException e) {
			
			e.printStackTrace();
		}
 		
 		return note;
 	}
 	
 	@Override
 	public int compareTo(Object other) {
 		// Returns the semitone difference, so it is negative when this note is lower. C#4 and Db4
 		// both come to 40 and so compare as 0.
 		Note o = (Note)other;
 		int diatonicPosition = computeDiatonicPosition(this);
 		int otherDiatonicPosition = computeDiatonicPosition(o);
 		int diff = diatonicPosition - otherDiatonicPosition;
 		return diff;
 	}
 	
 	@Override
 	public boolean equals(Object other) {
 		// Ignores displayedAccidental, so two notes that differ only in how they are shown count
 		// as equal.
 		Note note = (Note)other;
 		return note != null && (this.step == note.step &&
 			this.accidental == note.accidental &&
 			this.octave == note.octave);
 	}
 	
 	@Override
 	public int hashCode() {
 		// Built from the same fields as equals, so equal notes hash alike.
 		return (this.step.ordinal() * 31 + this.accidental.ordinal()) * 31 + this.octave;
 	}
 	
 	@Override
 	public String toString() {
 		// Produces text such as "C4 Sharp". None and Natural leave a trailing space after the
 		// octave.
 		String accidentalText = "";
 		switch (this.accidental) {
			case Flat:
				accidentalText = "Flat";
				break;
			case Sharp:
				accidentalText = "Sharp";
				break;
		}
 		return step + "" + 
				this.octave + " " + accidentalText;
 	}
 }
