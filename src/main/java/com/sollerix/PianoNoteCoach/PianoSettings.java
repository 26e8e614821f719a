/*
 * Plain mutable holder for lesson mode, note range and index, clef and octave flags.
 */
package com.sollerix.PianoNoteCoach;

import com.a.notation.Clef;

// Piano practice/playing settings
public final class PianoSettings
{
	// ------------ Interface ------------

	public PlayMode mode;
	public int noteIndex, lowNote, highNote, rangeSize;
	public boolean randomRange, autoOctave;
	public Clef clef;
}
