/*
 * Builds one octave as a scene group: seven white keys from the factory set side by side, with
 * five black keys placed between them. getWidth reports the span of the seven white keys including
 * their gaps.
 */
package com.lorlenor.keyboard;

import com.gl.scene.GroupNode;

public final class KeyboardRow extends GroupNode {
	private float keyWidth;
	private float spacing;
	
	public KeyboardRow(KeyFactory keyFactory, int octave, float width, float height) {
		this.keyWidth = width;
		this.spacing = 0.01f;
		// Each white key sits at a multiple of width plus a 0.01 gap; with width 1.0, C is at 0, D
		// at 1.01 and B at 6.06.
		float keyOffset = this.keyWidth + 0.01f;
		
		PianoKey keyC = keyFactory.getWhiteKey(width, 59, 0, "C", octave);
		// A black key's width is a fraction of the white width, less 0.01. With width 1.0, C sharp
		// is 0.58 wide and starts at 1.01 - 0.41 = 0.60, left of D.
		float blackWidth = (width * 0.59000003f) + 0.01f - 0.02f;
		BlackKey keyCSharp = keyFactory.getBlackKey(blackWidth, height);
		keyCSharp.setTranslation(keyOffset - (width * 0.41f), 0.0f, 0.0f);
		PianoKey keyD = keyFactory.getWhiteKey(width, 64, 18, "D", octave);
		keyD.setTranslation(keyOffset, 0.0f, 0.0f);
		BlackKey keyDSharp = keyFactory.getBlackKey(blackWidth, height);
		keyDSharp.setTranslation((keyOffset * 2.0f) - (width *0.18f), 0.0f, 0.0f);
		PianoKey keyE = keyFactory.getWhiteKey(width, 59, 41, "E", octave);
		keyE.setTranslation(keyOffset * 2.0f, 0.0f, 0.0f);
		PianoKey keyF = keyFactory.getWhiteKey(width, 55, 0, "F", octave);
		keyF.setTranslation(keyOffset * 3.0f, 0.0f, 0.0f);
		BlackKey keyFSharp = keyFactory.getBlackKey((width * 0.59f) + 0.01f - 0.02f, height);
		// Each black key is shifted left of the next white key's start by its own fraction; at
		// width 1.0, F sharp sits at 4.04 - 0.45 = 3.59.
		keyFSharp.setTranslation((keyOffset * 4.0f) - (width * 0.45f), 0.0f, 0.0f);
		PianoKey keyG = keyFactory.getWhiteKey(width, 55, 14, "G", octave);
		keyG.setTranslation(keyOffset * 4.0f, 0.0f, 0.0f);
		BlackKey keyGSharp = keyFactory.getBlackKey((width * 0.61f) + 0.01f - 0.02f, height);
		keyGSharp.setTranslation((keyOffset * 5.0f) - (width * 0.31f), 0.0f, 0.0f);
		PianoKey keyA = keyFactory.getWhiteKey(width, 55, 30, "A", octave);
		keyA.setTranslation(keyOffset * 5.0f, 0.0f, 0.0f);
		BlackKey keyASharp = keyFactory.getBlackKey((width * 0.6f) + 0.01f - 0.02f, height);
		keyASharp.setTranslation((keyOffset * 6.0f) - (width * 0.15f), 0.0f, 0.0f);
		PianoKey keyB = keyFactory.getWhiteKey(width, 55, 45, "B", octave);
		keyB.setTranslation(keyOffset * 6.0f, 0.0f, 0.0f);
		// Children are added in pitch order, each black key right after the white key below it.
		addChild(keyC);
		addChild(keyCSharp);
		addChild(keyD);
		addChild(keyDSharp);
		addChild(keyE);
		addChild(keyF);
		addChild(keyFSharp);
		addChild(keyG);
		addChild(keyGSharp);
		addChild(keyA);
		addChild(keyASharp);
		addChild(keyB);
	}

    /**
     * With width 1.0 this gives 7.07, covering seven keys and seven gaps.
     */
    public final float getWidth() {
        return 7.0f * (this.keyWidth + this.spacing);
    }
}
