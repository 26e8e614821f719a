package com.lorlenor.keyboard;

import com.gl.scene.GroupNode;

/**
 * One octave: seven white keys C to B and five black keys, placed left to right along x.
 */
public final class KeyboardRow extends GroupNode {
	private float keyWidth;
	private float spacing;
	
	public KeyboardRow(KeyFactory keyFactory, int octave, float width, float height) {
		this.keyWidth = width;
		this.spacing = 0.01f;
		// The step between white keys includes a 0.01 gap. For example, width 0.2 gives a step of
		// 0.21.
		float keyOffset = this.keyWidth + 0.01f;
		
		PianoKey pianoKeyL1 = keyFactory.getWhiteKey(width, 59, 0, "C", octave);
		// This is 0.59 × width − 0.01. For example, width 0.2 gives 0.108.
		float blackWidth = (width * 0.59000003f) + 0.01f - 0.02f;
		BlackKey blackKey1 = keyFactory.getBlackKey(blackWidth, height);
		// Each black key is set left of the next white key's start by a per-key fraction of the
		// width.
		blackKey1.setTranslation(keyOffset - (width * 0.41f), 0.0f, 0.0f);
		PianoKey pianoKeyL2 = keyFactory.getWhiteKey(width, 64, 18, "D", octave);
		pianoKeyL2.setTranslation(keyOffset, 0.0f, 0.0f);
		BlackKey blackKey2 = keyFactory.getBlackKey(blackWidth, height);
		blackKey2.setTranslation((keyOffset * 2.0f) - (width *0.18f), 0.0f, 0.0f);
		PianoKey pianoKeyL4 = keyFactory.getWhiteKey(width, 59, 41, "E", octave);
		pianoKeyL4.setTranslation(keyOffset * 2.0f, 0.0f, 0.0f);
		PianoKey pianoKeyL5 = keyFactory.getWhiteKey(width, 55, 0, "F", octave);
		pianoKeyL5.setTranslation(keyOffset * 3.0f, 0.0f, 0.0f);
		BlackKey blackKey4 = keyFactory.getBlackKey((width * 0.59f) + 0.01f - 0.02f, height);
		blackKey4.setTranslation((keyOffset * 4.0f) - (width * 0.45f), 0.0f, 0.0f);
		PianoKey pianoKeyL6 = keyFactory.getWhiteKey(width, 55, 14, "G", octave);
		pianoKeyL6.setTranslation(keyOffset * 4.0f, 0.0f, 0.0f);
		BlackKey localPianoBlackKeyL3 = keyFactory.getBlackKey((width * 0.61f) + 0.01f - 0.02f, height);
		localPianoBlackKeyL3.setTranslation((keyOffset * 5.0f) - (width * 0.31f), 0.0f, 0.0f);
		PianoKey pianoKeyL7 = keyFactory.getWhiteKey(width, 55, 30, "A", octave);
		pianoKeyL7.setTranslation(keyOffset * 5.0f, 0.0f, 0.0f);
		BlackKey localPianoBlackKeyM3 = keyFactory.getBlackKey((width * 0.6f) + 0.01f - 0.02f, height);
		localPianoBlackKeyM3.setTranslation((keyOffset * 6.0f) - (width * 0.15f), 0.0f, 0.0f);
		PianoKey pianoKeyL9 = keyFactory.getWhiteKey(width, 55, 45, "B", octave);
		pianoKeyL9.setTranslation(keyOffset * 6.0f, 0.0f, 0.0f);
		addChild(pianoKeyL1);
		addChild(blackKey1);
		addChild(pianoKeyL2);
		addChild(blackKey2);
		addChild(pianoKeyL4);
		addChild(pianoKeyL5);
		addChild(blackKey4);
		addChild(pianoKeyL6);
		addChild(localPianoBlackKeyL3);
		addChild(pianoKeyL7);
		addChild(localPianoBlackKeyM3);
		addChild(pianoKeyL9);
	}

    /**
     * Full octave span is seven steps. For example, width 0.2 gives 7 × 0.21 = 1.47.
     */
    public final float ensureCapacity() {
        return 7.0f * (this.keyWidth + this.spacing);
    }
}
