/*
 * Lays out a sequence of measures, each a vector of StaffNote chords, across a treble staff and a
 * bass staff placed one above the other between two vertical bar lines. layout() rebuilds every
 * child node, draws the clefs and key, then places each measure's treble and bass notes at a
 * shared horizontal position, stopping at the first measure that would pass the system width. The
 * measures that fit are kept in systems. removeFirstMeasure() and setOffset() rely on that list
 * staying in step with the chords each staff holds, so layout() must run before either.
 */
package com.a.notation;

import com.gl.scene.GroupNode;
import com.gl.scene.Plane;
import com.gl.scene.SpriteFactory;
import com.gl.scene.TextLayout;

import java.util.Iterator;
import java.util.Vector;

/** Composes multiple staves into a grand staff. */
public final class SystemLayout extends GroupNode {
	/**
	 * Copy of the laid-out measures; removeFirstMeasure() drops entries from its front.
	 */
	private Vector systems = null;
	/**
	 * Both staves are created in layout() and stay null until then.
	 */
	private StaffRenderer trebleStaff = null;
	private StaffRenderer bassStaff = null;
	
	private float width = 0;
	private float staffSpace = 0;
	private float lineWidth;
	private SpriteFactory staffStyle = null;
	private int minSpacing = 2;
	
	/** Sets this instance's width and interlineSpacing. */
	public SystemLayout(float width, float interlineSpacing, float stroke, SpriteFactory style, TextLayout textLayout) {
		this.width = width;
		this.staffSpace = interlineSpacing;
		this.lineWidth = stroke;
		this.staffStyle = style;
		this.textLayout = textLayout;
	}
	
	TextLayout textLayout = null;
	
	/**
	 * Returns true as soon as any note is on the treble staff, and false for an empty chord; every
	 * element must be a StaffNote or the cast throws.
	 */
	private static boolean hasTreble(Vector chord) {
		for (Iterator it = chord.iterator(); it.hasNext(); ) {
			StaffNote note = (StaffNote)it.next();
			if (note.treble) return true;
		}
		return false;
	}
	
	/**
	 * Mirror of hasTreble for bass notes; together they tell which staves hold a chord for a given
	 * measure.
	 */
	private static boolean hasBass(Vector chord) {
		for (Iterator it = chord.iterator(); it.hasNext(); ) {
			StaffNote note = (StaffNote)it.next();
			if (!note.treble) return true;
		}
		return false;
	}
	
	/** Formats the given measures as staff notation. */
	public Vector layout(Vector measures, KeySignature key, int keyAccidentals) {
		// Working on a copy lets overflowing measures be trimmed without touching the caller's
		// vector.
		systems = (Vector)measures.clone();
		
		int count = getChildCount();
		// Removing index 0 count times clears every child left by an earlier layout.
		for (int i = 0; i < count; i++) { removeChildAt(0); }
		
		if (keyAccidentals < 2) keyAccidentals = 2;
		
		float offset = staffSpace / 4.f;
		
		trebleStaff = new StaffRenderer(width, staffSpace, lineWidth, staffStyle);
		trebleStaff.setTranslation(0, (2.f + keyAccidentals / 2.f) * offset, 0);
		addChild(trebleStaff);
		
		bassStaff = new StaffRenderer(width, staffSpace, lineWidth, staffStyle);
		bassStaff.setTranslation(0, (-2.f - keyAccidentals / 2.f) * offset, 0);
		addChild(bassStaff);
		
		Plane barLeft = new Plane(lineWidth * 2.f, offset * (8 + keyAccidentals) + lineWidth);
		barLeft.setColor(0, 0, 0, 1);
		barLeft.setTranslation(- width / 2.f, 0, 0);
		addChild(barLeft);
		
		Plane barRight = new Plane(lineWidth * 2.f, offset * (8 + keyAccidentals) + lineWidth);
		barRight.setColor(0, 0, 0, 1);
		barRight.setTranslation(width / 2.f, 0, 0);
		addChild(barRight);
		
		float base = 0;
		base = trebleStaff.render(Clef.TrebleClef, key);
		// Chords start after the wider of the two values returned by render, so both staves share
		// one horizontal position.
		base = Math.max(base, bassStaff.render(Clef.BassClef, key));
		
		Vector bars = new Vector();
		Vector treble = new Vector();
		Vector bass = new Vector();
		ChordMetrics trebleMetrics = null;
		ChordMetrics bassMetrics = null;
		
		float position = base;
		
		for (int i = 0, iLen = measures.size(); i < iLen; i++) {
			
			trebleMetrics = bassMetrics = null;
			treble.clear();
			bass.clear();
			
			Vector chord = (Vector)measures.get(i);
			
			for (int k = 0; k < chord.size(); k++) {
				StaffNote note = (StaffNote)chord.get(k);
				if (note.treble) {
					treble.add((Note)note.clone());
				} else {
					bass.add((Note)note.clone());
				}
			}
			
			boolean hasTreble = !treble.isEmpty();
			boolean hasBass = !bass.isEmpty();
			
			if (hasTreble) trebleMetrics = trebleStaff.layoutChord(treble, position);
			if (hasBass) bassMetrics = bassStaff.layoutChord(bass, position);
			
			// Each bar entry is the x where the noteheads start, after the wider accidental
			// column. Example: treble accidentalSpace 3 and bass 1 push the new bass chord right
			// by 2 and record position plus 3.
			if (hasTreble && hasBass) {
				float leftPadding = Math.max(trebleMetrics.accidentalSpace, bassMetrics.accidentalSpace);
				bars.add(position + leftPadding);
				
				// Fill in larger treble left spacing to align with bass
				if (trebleMetrics.accidentalSpace > bassMetrics.accidentalSpace) {
					bassStaff.shiftChild(bassStaff.getChordCount() - 1, trebleMetrics.accidentalSpace - bassMetrics.accidentalSpace);
				}
				
				// Fill in larger bass left spacing to align with treble
				if (bassMetrics.accidentalSpace > trebleMetrics.accidentalSpace) {
					trebleStaff.shiftChild(trebleStaff.getChordCount() - 1, bassMetrics.accidentalSpace - trebleMetrics.accidentalSpace);
				}
				
				// Advance by the wider of both chords
				position += Math.max(trebleMetrics.advanceWidth, bassMetrics.advanceWidth);
			} else if (hasTreble) {
				bars.add(position + trebleMetrics.accidentalSpace);
				position += trebleMetrics.advanceWidth;
				
			} else if (hasBass) {
				bars.add(position + bassMetrics.accidentalSpace);
				position += bassMetrics.advanceWidth;
			}
			
			// Undo the last measure if it reached beyond the system width
			if (position > width) {
				// The overflowing measure is taken off each staff it used and off the bar list,
				// and systems is cut to the first i measures so it matches what stays drawn.
				if (hasTreble) trebleStaff.removeChild(trebleStaff.getChordCount() - 1);
				if (hasBass) bassStaff.removeChild(bassStaff.getChordCount() - 1);
				bars.remove(bars.size() - 1);
				
				while (systems.size() > i) systems.remove(systems.size() - 1);
				
				return bars;
			}
			
		}
		
		return bars;
	}
	
	/** Removes the first measure from this instance; true while measures remain. */
	public boolean removeFirstMeasure() {
		if (systems == null) return false;
		if (systems.isEmpty()) return false;
		
		// A staff holds chords only for measures that have notes on it, so only the staves used by
		// the front measure lose their first child.
		if (hasTreble((Vector)systems.get(0))) {
			trebleStaff.removeChild(0);
		}
		
		if (hasBass((Vector)systems.get(0))) {
			bassStaff.removeChild(0);
		}
		
		systems.remove(0);
		
		return (!systems.isEmpty());
	}
	
	/** Returns this instance's width. */
	public float getWidth() { return width; }
	
	/** Shifts the chords of the first measure by the given offset. */
	public void setOffset(float off) {
		if (systems == null || systems.size() <= 0) return;
		
		// With lines at 0 the loop bound is min(0, size - 1), so only the first measure is
		// visited; its treble and bass chords, where present, sit at index 0 of their staves and
		// are shifted by off.
		int lines = 0;
		int bassIndex = -1;
		int i = 0, trebleIndex = -1;
		
		for (int iLen = (int)Math.min(0 + lines, systems.size() - 1); i <= iLen; i++) {
			boolean treble = hasTreble((Vector)systems.get(i));
			boolean bass = hasBass((Vector)systems.get(i));
			
			if (treble) trebleIndex++;
			if (bass) bassIndex++;
			if (i < lines) continue;
			
			if (treble) trebleStaff.shiftChild(trebleIndex, off);
			if (bass) bassStaff.shiftChild(bassIndex, off);
		}
	}
}
