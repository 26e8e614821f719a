package com.a.notation;

/** Represents a note on a staff. */
public final class StaffNote extends Note {
    /**
     * Selects which staff of the grand staff SystemLayout places this note on.
     */
    public boolean treble = true; // true: treble, false: bass
    public StaffNote(Step value, Accidental accidental, int octave) {
        super(value, accidental, octave);
    }
}
