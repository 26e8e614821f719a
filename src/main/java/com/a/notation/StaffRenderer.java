/*
 * Draws a staff as a scene group: five horizontal line planes, a clef sprite, and key accidental
 * sprites laid out left to right. render must run first, because it clears the node, stores the
 * clef and key, and returns the x-offset where chords may begin. layoutChord then places
 * ChordRenderer nodes from that offset inside a child ElementGroup. Those chords can later be
 * removed or shifted by index through removeChild and shiftChild.
 */
package com.a.notation;

import com.gl.scene.GroupNode;
import com.gl.scene.Model3D;
import com.gl.scene.Plane;
import com.gl.scene.SimplePlane;
import com.gl.scene.SpriteFactory;

import java.util.Iterator;
import java.util.Vector;

public final class StaffRenderer extends GroupNode
{
	/**
	 * Holds the chord renderers, and is re-attached at the end of every render.
	 */
	private ElementGroup group;
	
	private float width;
	
	/**
	 * The height of the staff, from the bottom line to the top line.
	 */
	private float staffSpace;
	
	/**
	 * Used as the thickness of each staff line plane and also passed to each ChordRenderer.
	 */
	private float height;
	
	private SpriteFactory context;
	
	private Clef clef;
	private KeySignature keySignature;
	
	public StaffRenderer(float width, float staffSpace, float height, SpriteFactory context)
	{
		group = new ElementGroup();
		this.width = width;
		this.staffSpace = staffSpace;
		this.height = height;
		this.context = context;
	}
	
	/**
	 * Returns the horizontal space the clef and accidentals take up, measured from the staff's
	 * left edge. Both clef sprites are built, but only the one for the given clef is attached, and
	 * neither is attached for Undefined.
	 */
	private float drawClefAndNotes(Clef clef, Vector nonStandardAccidentals) {
		SimplePlane trebleClef = context.createSpriteSized("TrebleClef", staffSpace * 1.8f, staffSpace / 2);
		SimplePlane bassClef = context.createSpriteSized("BassClef", staffSpace * 3.0f / 4.0f, staffSpace / 2);
		
		// Sized from the treble sprite for every clef, so accidentals start at the same x under
		// either clef.
		float clefBuf = trebleClef.getWidth() * 2;
		switch (clef) {
			case TrebleClef:
			{	
				trebleClef.setTranslation(-width / 2 + trebleClef.getWidth(), 
					0, 0);
				addChild(trebleClef);
			}
			break;
			case BassClef:
			{
				bassClef.setTranslation(-width / 2 + bassClef.getWidth(), staffSpace * 1.0f / 8.0f, 0);
				addChild(bassClef);
			}
			break;
		}
		
		float xOffset = 0;
		for (Iterator nonStandardAccidentalIt = nonStandardAccidentals.iterator(); nonStandardAccidentalIt.hasNext(); ) {
			Note nonStandardAccidental = (Note)nonStandardAccidentalIt.next();
			SimplePlane accidentalPlane;
			float x = -width / 2 + clefBuf + xOffset;
			float y;
			
			// Line position of the accidental relative to the clef's reference note.
			int noteIndex = diatonicIndex(nonStandardAccidental);
			Note refNote;
			switch (clef) {
				case TrebleClef:
					// These reference notes and offsets match LedgerLines.linePosition, so lineNo
					// is the same line position that class computes.
					refNote = new Note(Step.G, Accidental.None, 4);
					break;
				case BassClef:
					refNote = new Note(Step.F, Accidental.None, 3);
					break;
				default:
					refNote = new Note(Step.A, Accidental.None, 0);
			}
			int noteLinePosition = noteIndex - diatonicIndex(refNote);
			int refLinePosition;
			switch (clef) {
				case TrebleClef:
					refLinePosition = -2;
					break;
				case BassClef:
					refLinePosition = 2;
					break;
				default:
					refLinePosition = 0;
			}
			int lineNo = refLinePosition + noteLinePosition;
			// Adjacent lines are staffSpace/4 apart and two positions apart, so each position is
			// staffSpace/8. For example, treble G4 at -2 lands at -staffSpace/4, which is the
			// second line.
			y = lineNo * staffSpace / 8;
			switch (nonStandardAccidental.displayedAccidental) {
				case Sharp:
					accidentalPlane = context.createSprite("Sharp", staffSpace / 2);
					accidentalPlane.setTranslation(x, y, 0);
					addChild(accidentalPlane);
				break;
				case Flat:
					{
						accidentalPlane = context.createSprite("Flat", staffSpace / 2);
						
						// Lifts the flat glyph by a quarter of its height relative to where the
						// other accidentals sit.
						y += accidentalPlane.getHeight()/4;
						
						accidentalPlane.setTranslation(x, y, 0);
						addChild(accidentalPlane);
					}
					break;
				case Natural:
					accidentalPlane = context.createSprite("Natural", staffSpace / 2);
					accidentalPlane.setTranslation(x, y, 0);
					addChild(accidentalPlane);
					break;
				default:
					// Here a sprite is created but not attached, yet its height still widens
					// xOffset below.
					accidentalPlane = context.createSprite("Natural", staffSpace / 2);
					break;
			}
			// Each accidental advances x by half its sprite height.
			xOffset += accidentalPlane.getHeight() * .5f;
		}
		// Adds half a staffSpace of padding after the last accidental.
		return clefBuf + xOffset + staffSpace / 2;
	}
	
	// TODO: Consolidate.
	private final static int diatonicIndex(Note note) {
		// Uses the same step mapping as LedgerLines, with A0 at 0.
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
	
	public final float render(Clef clef, KeySignature keySignature)
	{
		// Stored so that later layoutChord calls use the same clef.
		this.clef = clef;
		this.keySignature = keySignature;
		
		// Get rid of old notation...
		int n = getChildCount();
		for (int i = 0; i < n; i++)
		{
			// Always removes index 0, because removing at i would skip children as the list
			// shifts. This also detaches the chord group, though the chords inside it are kept.
			removeChildAt(0);
		}
		
		// Draw five lines...
		for (int i = 0; i < 5; i++)
		{
			Plane linePlane = new Plane(width, height);
			// With i from 0 to 4, the lines land at -staffSpace/2, -staffSpace/4, 0, staffSpace/4
			// and staffSpace/2.
			linePlane.setTranslationY(-staffSpace / 2 + i * staffSpace / 4);
			
			// Offsets the lines slightly in z from the sprites, which sit at z 0.
			linePlane.setTranslationZ(-0.01f);
			linePlane.setColor(0, 0, 0, 1);
			addChild(linePlane);
		}
		
		Vector nonStandardSharps = StaffLayout.flatPositions(keySignature, clef);
		Vector nonStandardFlats = StaffLayout.sharpPositions(keySignature, clef);

		float accidentalMeasuredWidth;
		
		// Draws the flatPositions list when it has entries and the sharpPositions list otherwise.
		// The clef is drawn in either case.
		if (nonStandardSharps.size() > 0) {
			accidentalMeasuredWidth = drawClefAndNotes(clef, nonStandardSharps);
		} else {
			accidentalMeasuredWidth = drawClefAndNotes(clef, nonStandardFlats);
		}
		
		// Re-adds the chord group that the clearing loop detached.
		addChild(group);
		return accidentalMeasuredWidth;
	}
	
	public final int getChordCount() {
		return group.getChildCount();
	}
	
	/**
	 * Expects render to have run already, since the stored clef and the width passed in both come
	 * from it. Each chord is built with the line spacing of staffSpace/4 and starts at the left
	 * edge plus the measured accidental width.
	 */
	public final ChordMetrics layoutChord(Vector notes, float accidentalMeasuredWidth)
	{
		float x = -width / 2 + accidentalMeasuredWidth;
		KeySignature keySignature = this.keySignature;
		Clef clef = this.clef;
		ChordRenderer renderer = 
			new ChordRenderer(staffSpace / 4, height, context);
		ChordMetrics metrics = renderer.layoutChord(notes, clef, x);
		group.addChild(renderer);
		// Pads the advance by half a staffSpace so the caller can space the next chord.
		metrics.advanceWidth += staffSpace / 2;
		return metrics;
	}
	
	public final void removeChild(int i)
	{
		// Indices at or past the chord count are ignored.
		if (i < group.getChildCount())
			group.removeChildAt(i);
	}
	
	public final void shiftChild(int i, float delta) {
		if (i < group.getChildCount()) {
			Model3D child = group.getChild(i);
			// Moves the chord sideways by delta, relative to where it currently is.
			child.setTranslationX(child.getTranslationX() + delta);
		}
	}
}
