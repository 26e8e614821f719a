/*
 * Pairs a note with an accidental column; slots compare by column alone, so sorting orders them
 * from column 1 upward.
 */
package com.a.notation;

final class NoteSlot implements Comparable {

	final ChordRenderer renderer;
	Note note;
	int column;

	NoteSlot(ChordRenderer renderer, Note note, int column) {
		this.renderer = renderer;
		this.note = note;
		this.column = column;
	}

	@Override
	public final int compareTo(Object o) {
		NoteSlot other = (NoteSlot) o;
		return column - other.column;
	}
}
