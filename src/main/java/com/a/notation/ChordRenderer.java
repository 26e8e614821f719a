/*
 * Draws one chord as child planes of this scene group: note heads, ledger lines, accidentals and
 * one stem. layoutChord sorts the notes, picks the stem direction, marks heads that move to the
 * other side of the stem and packs accidentals into columns. drawNoteHead then places each head
 * and records its stem x and centre y in a NotePosition, and the first and last of these positions
 * size the stem. Nothing is ever removed, so each call adds to what earlier calls drew.
 */
package com.a.notation;

import com.gl.scene.GroupNode;
import com.gl.scene.Plane;
import com.gl.scene.SimplePlane;
import com.gl.scene.SpriteFactory;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public final class ChordRenderer extends GroupNode {

	private float staffSpace;
	private float lineWidth;
	private SpriteFactory symbolFactory;
	private static int[] directionOrdinalCache;
	private static int[] accidentalOrdinalCache;

	public ChordRenderer(float staffSpace, float lineWidth,
			SpriteFactory symbolFactory) {
		this.staffSpace = staffSpace;
		this.lineWidth = lineWidth;
		this.symbolFactory = symbolFactory;
	}

	/**
	 * Draws the head at line position times half a staff space and fills position with its stem x
	 * and centre y. Returns the anchor plus one head width, or plus two widths for an up stem when
	 * any head in the chord is flipped. A note with an undefined step draws nothing, leaves
	 * position untouched and returns the anchor.
	 */
	private float drawNoteHead(Note note, StemDirection stemDirection,
			boolean isFlipped, boolean anyNotesFlipped, Clef clef, float xAnchor,
			NotePosition position) {
		float x = xAnchor;
		if (note.step != Step.Undefined) {
			int linePosition = LedgerLines.linePosition(note, clef);
			SimplePlane head = symbolFactory.createSpriteSized(
					"NoteHead", staffSpace, 1.36F * staffSpace);
			head.setRotation(0.0F, 0.0F, 20.0F);
			float center = linePosition * staffSpace / 2.0F;
			position.yPosition = center;
			position.xPosition = xAnchor;
			float translation = 0.0F;
			// Case 1 is Up: the stem sits 0.9 head widths right of the anchor, and a flipped head
			// moves to the right of it. Case 2 is Down: the stem stays at the anchor, heads sit
			// 0.45 widths to its right, and flipped heads sit the same distance to its left.
			switch (directionOrdinalMap()[stemDirection.ordinal()]) {
			case 1:
				if (isFlipped)
					translation = head.getWidth() / 2.0F + (0.9F * head.getWidth());
				else
					translation = head.getWidth() / 2.0F;
				position.xPosition += 0.9F * head.getWidth();
				break;
			case 2:
				if (isFlipped)
					translation = -(0.9F * head.getWidth()) / 2.0F;
				else
					translation = 0.9F * head.getWidth() / 2.0F;
			}
			head.setTranslation(xAnchor + translation, center, 0.0F);
			addChild(head);
			float ledgerWidth = 1.5F * head.getWidth();
			// The float division keeps the half: position 6 gives ceil(0.5) = 1 ledger line and 8
			// gives ceil(1.5) = 2, while positions within plus or minus 5 give zero or less, so no
			// line is drawn.
			int numLedgerLines = (int) Math.ceil((Math.abs(linePosition) - 5) / 2F);
			if (linePosition > 0) {
				for (int i = 0; i < numLedgerLines; i++) {
					Plane ledgerLine = new Plane(ledgerWidth, lineWidth);
					ledgerLine.setColor(0.0F, 0.0F, 0.0F, 1.0F);
					ledgerLine.setTranslation(xAnchor + translation, staffSpace * 2.0F +
							(i + 1) * staffSpace, 0.01F);
					addChild(ledgerLine);
				}
			} else {
				for (int i = 0; i < numLedgerLines; i++) {
					Plane ledgerLine = new Plane(ledgerWidth, lineWidth);
					ledgerLine.setColor(0.0F, 0.0F, 0.0F, 1.0F);
					ledgerLine.setTranslation(xAnchor + translation, staffSpace * -2F -
							(i + 1) * staffSpace, 0.01F);
					addChild(ledgerLine);
				}
			}
			if (stemDirection == StemDirection.Up && anyNotesFlipped)
				x = 2.0F * head.getWidth() + xAnchor;
			else
				x = head.getWidth() + xAnchor;
		}
		return x;
	}

	/**
	 * Sorts the slots by column in place, then starts at column 1; each slot in the candidate
	 * column that lies fewer than 5 line positions from the note pushes the candidate up one
	 * column. For example, a column-1 slot at distance 2 and a column-2 slot at distance 6 give
	 * column 2.
	 */
	private static int accidentalColumn(Note note, Clef clef, Vector placed) {
		Collections.sort(placed);
		int insertColumn = 1;
		for (Enumeration e = placed.elements(); e.hasMoreElements();) {
			NoteSlot slot = (NoteSlot) e.nextElement();
			if (slot.column != insertColumn) {
				continue;
			}
			int distance = Math.abs(LedgerLines.linePosition(slot.note, clef)
					- LedgerLines.linePosition(note, clef));
			if (distance < 5)
				insertColumn++;
		}
		return insertColumn;
	}

	// Switch map over StemDirection ordinals
	private static int[] directionOrdinalMap() {
		// Built once; unlisted constants keep 0 and so match no case.
		if (directionOrdinalCache == null) {
			int[] arr = new int[StemDirection.values().length];
			try {
				arr[StemDirection.Down.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			try {
				arr[StemDirection.Up.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			directionOrdinalCache = arr;
		}
		return directionOrdinalCache;
	}

	private static int[] accidentalOrdinalMap() {
		if (accidentalOrdinalCache == null) {
			int[] arr = new int[Accidental.values().length];
			try {
				arr[Accidental.Flat.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
			}
			try {
				arr[Accidental.Natural.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
			}
			try {
				arr[Accidental.None.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				arr[Accidental.Sharp.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			accidentalOrdinalCache = arr;
		}
		return accidentalOrdinalCache;
	}

	public final ChordMetrics layoutChord(Vector notes, Clef clef, float xOffset) {
		Collections.sort(notes);
		int notesAbove = 0;
		int notesBelow = 0;
		for (Enumeration e = notes.elements(); e.hasMoreElements();) {
			Note note = (Note) e.nextElement();
			int linePosition = LedgerLines.linePosition(note, clef);
			if (linePosition >= 0)
				notesAbove++;
			else
				notesBelow++;
		}

		// Position 0 counts as above, so equal counts give a down stem.
		StemDirection stemDirection = notesBelow > notesAbove ? StemDirection.Up
				: StemDirection.Down;
		// a note a second above an unflipped neighbour goes to the other side of the stem
		boolean[] flipNotes = new boolean[notes.size()];
		int idx = 0;
		int lastLinePosition = -100;
		for (Enumeration e = notes.elements(); e.hasMoreElements();) {
			Note note = (Note) e.nextElement();
			int linePosition = LedgerLines.linePosition(note, clef);
			// A difference under 2 means the same or the next line position, and a note flips only
			// if its predecessor did not; positions 0, 1, 2 in that order give false, true, false.
			boolean tooClose = linePosition - lastLinePosition < 2;
			flipNotes[idx] = (idx > 0) && (tooClose)
					&& (!flipNotes[(idx - 1)]);
			idx++;
			lastLinePosition = linePosition;
		}
		int[] accidentalColumns = new int[notes.size()];
		Vector slots = new Vector();
		idx = 0;
		for (Enumeration e = notes.elements(); e.hasMoreElements();) {
			Note note = (Note) e.nextElement();
			// With a down stem a flipped head sits left of the stem, so it holds column 1 before
			// any accidental is placed.
			if (flipNotes[idx] && (stemDirection == StemDirection.Down)) {
				slots.add(new NoteSlot(this, note, 1));
				accidentalColumns[idx] = 1;
			}
			idx++;
		}

		idx = 0;
		for (Enumeration e = notes.elements(); e.hasMoreElements();) {
			Note note = (Note) e.nextElement();
			if (note.displayedAccidental != Accidental.None) {
				int column = accidentalColumns[idx] = accidentalColumn(note,
						clef, slots);
				slots.add(new NoteSlot(this, note, column));
			}
			idx++;
		}
		// With no accidentals and no such heads, maxColumn is 0. With no notes it stays
		// Integer.MIN_VALUE, but the drawing loop then never runs and the metrics stay zero.
		int maxColumn = Integer.MIN_VALUE;
		for (int i : accidentalColumns)
			maxColumn = Math.max(maxColumn, i);
		float columnWidth = 1.5F * staffSpace;
		float accidentalSpace = maxColumn * columnWidth;
		boolean anyNotesFlipped = false;
		for (boolean flip : flipNotes)
			anyNotesFlipped = anyNotesFlipped || flip;

		Vector results = new Vector();
		idx = 0;
		ChordMetrics metrics = new ChordMetrics(this);
		for (Enumeration e = notes.elements(); e.hasMoreElements();) {
			Note note = (Note) e.nextElement();
			NotePosition position = new NotePosition(this);
			float newXOffset = drawNoteHead(note, stemDirection,
					flipNotes[idx], anyNotesFlipped, clef, xOffset + maxColumn
							* columnWidth, position);
			// Overwritten for each note, so the last note's value is returned.
			metrics.advanceWidth = newXOffset - xOffset;
			metrics.accidentalSpace = accidentalSpace;
			results.add(position);
			if (note.displayedAccidental != Accidental.None) {
				// Column 1 is nearest the heads. With maxColumn 2 and columns 1.5 staff spaces
				// wide, the heads start 3 spaces past xOffset, column 1 at 1.5 spaces and column 2
				// at xOffset.
				float originX = xOffset
						+ (maxColumn - accidentalColumns[idx]) * columnWidth;
				float originY = LedgerLines.linePosition(note, clef) * staffSpace / 2.0F;
				SimplePlane accidental;
				switch (accidentalOrdinalMap()[note.displayedAccidental.ordinal()]) {
				case 2:
					accidental = symbolFactory.createSprite("Sharp", 2.0F
							* staffSpace);
					accidental.setTranslation(originX + accidental.getWidth() / 2.0F,
							originY, 0.0F);
					addChild(accidental);
					break;
				case 3:
					accidental = symbolFactory.createSprite("Flat",
							2.0F * staffSpace);
					accidental.setTranslation(originX + accidental.getWidth() / 2.0F,
							originY + accidental.getHeight() / 4.0F, 0.0F);
					addChild(accidental);
					break;
				case 4:
					accidental = symbolFactory.createSprite("Natural",
							2.0F * staffSpace);
					accidental.setTranslation(originX + accidental.getWidth() / 2.0F,
							originY, 0.0F);
					addChild(accidental);
					break;
				default:
					accidental = symbolFactory.createSprite("Natural",
							2.0F * staffSpace);
					break;
				}
			}
			idx++;
		}
		// Stem height is 3.5 staff spaces plus the span between the first and last heads. With y
		// values 0 and 2 it is 5.5, covering 0 to 5.5 for an up stem, or -3.5 to 2 for a down stem
		// after the 3.5 shift.
		if (!results.isEmpty()) {
			float y = ((NotePosition) results.get(0)).yPosition;
			float height = 3.5F * staffSpace
					+ Math.abs(((NotePosition) results.get(results.size() - 1)).yPosition - y);
			float x = ((NotePosition) results.get(0)).xPosition;

			switch (directionOrdinalMap()[stemDirection.ordinal()]) {
			case 1:
				break;
			case 2:
				y -= 3.5F * staffSpace;
			}

			y += height / 2.0F;
			Plane stem = new Plane(lineWidth, height);
			stem.setColor(0.0F, 0.0F, 0.0F, 1.0F);
			stem.setTranslation(x, y, 0.01F);
			addChild(stem);
		}

		return metrics;
	}
}
