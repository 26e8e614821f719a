package com.lorlenor.keyboard;

import com.gl.scene.Block;
import com.gl.scene.Box;
import com.gl.scene.GroupNode;
import com.gl.scene.PickRay;
import com.gl.scene.Plane;
import com.gl.scene.Side;

/**
 * A keyboard made of 88 keys together with its base plate, front rail and lid.
 * 
 *
 */
public final class Keyboard extends GroupNode {
	
	/**
	 * Picking tests every index in the first array before any in the second, and the first hit
	 * wins.
	 */
	private static final int[] whiteKeyIndices = { 1, 4, 6, 9, 11, 13, 16, 18, 21, 23, 25, 28, 30, 33, 35, 37, 40, 42, 45, 47, 49, 52, 
		54, 57, 59, 61, 64, 66, 69, 71, 73, 76, 78, 81, 83, 85 };
	private static final int[] blackKeyIndices = { 0, 2, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20, 22, 24, 26, 27, 29, 31, 32, 34, 36, 38,
		39, 41, 43, 44, 46, 48, 50, 51, 53, 55, 56, 58, 60, 62, 63, 65, 67, 68, 70, 72, 74, 75, 77, 79, 80, 82, 84, 86, 87 };
	
	/**
	 * If keyboard picking is disabled
	 */
        private boolean pickingDisabled = false;
	
	/**
	 * Width of a white key.
	 */
	private float whiteKeyWidth = 0; 
	
	/**
	 * Offset at which black keys start.
	 */
	private float blackKeyStart = 0;

	/**
	 * Tolerance used when picking keys.
	 */
	private float pickTolerance = 0; 
	
	/**
	 * Depth of the keys.
	 */
	private float keyDepth = 0;
	
	/**
	 * Height of the black keys.
	 */
	private float blackKeyHeight = 0;
	
	/**
	 * The keys of the keyboard.
	 */
	private Key[] keys = new Key[88];
	
	/**
	 * Saved key flags during mode switches
	 */
	private KeyFlags[] keyFlags = new KeyFlags[88];
	
	/**
	 * The lid of the keyboard.
	 */
	private Box lid = null;
	
	/**
	 * The front rail of the instrument.
	 */
	private Block frontRail = null;

	/**
	 * The base plate.
	 */
	private Plane basePlate = null;
	
	/**
	 * Total width of the keyboard.
	 */
	private float totalWidth = 0;
	
    /**
     * Builds a keyboard from its keys and cabinet geometry.
     * 
     * @param keyFactory		Instance to use when creating key instances
     * @param whiteKeyWidth	Width of a white key
     * @param rainbowTextureId	Texture of the logo plane on the lid, or -1 for none
     */
    public Keyboard(final KeyFactory keyFactory, final float whiteKeyWidth, final int rainbowTextureId) {
        // Define the basics
        this.whiteKeyWidth = whiteKeyWidth;

        keyDepth = 0.22f;
        
        // Leading is between white keys
        float lead = 0.01f;
        
        pickTolerance = lead;

        blackKeyHeight = 0.1f; 
        
        // Distance from one white key to the next
        final float keySpacing = whiteKeyWidth + lead;
        // For example, whiteKeyWidth 0.2 gives 0.108.
        blackKeyStart = 0.54f * whiteKeyWidth;

        // Index of the next key to store
        int offset = 0;
        
        // A_0 is the single white key on the far left.
        PianoKey A0 = keyFactory.getWhiteKey(whiteKeyWidth, 85, offset, "A", 0);
        A0.setTranslationY(2);
        addChild(A0);
        keys[offset++] = A0;
        
        
        // A#_0
        final BlackKey aSharpZero = keyFactory.getBlackKey((0.6f * whiteKeyWidth + lead) - 0.02f, blackKeyHeight);
        aSharpZero.setTranslation(keySpacing - 0.15f * whiteKeyWidth, 2, 0);
        addChild(aSharpZero);
        keys[offset++] = aSharpZero;

        // B_0
        final PianoKey B0 = keyFactory.getWhiteKey(whiteKeyWidth, 0x37, 0x2d, "B", 0);
        B0.setTranslation(keySpacing, 2, 0);
        addChild(B0);
        keys[offset++] = B0;
        
        // Add in the seven keyboard rows after A_0 and B_0
        float yTranslation = 2 * keySpacing;

        int row = 0;

        do {
        	final KeyboardRow keyboardRow = new KeyboardRow(keyFactory, row + 1, whiteKeyWidth, blackKeyHeight);

        	addChild(keyboardRow);

        	// Copy keys!
        	for( int i=0; i<12; i++) {
        		// Row r fills keys[3+12r .. 14+12r]. After 7 rows the last filled index is 86,
        		// which leaves 87 for C8.
        		keys[3+row*12+i] = (Key)keyboardRow.getChild(i);
        	}

        	keyboardRow.setTranslation(yTranslation, 2, 0);
        	yTranslation += keyboardRow.getWidth();
        	
        	row++;
        } while( row < 7 );

        // C_8
        int texture = 100;
        final PianoKey C8 = keyFactory.getWhiteKey(whiteKeyWidth, texture, 0, "C", 8);
        C8.setTranslation(yTranslation, 2, 0);
        addChild(C8);
        keys[87] = C8;

        // The position of C8 plus one white-key spacing.
        totalWidth = yTranslation + keySpacing;

        // Override Middle C's textures
        final Key middleC = getKey(39);
        
        String name;
        
        // For example, width 0.25 gives 5.84 and picks "WhiteKeyMiddleC", while width 0.3 gives
        // 4.87 and picks the Big texture.
        if( (1.46f / whiteKeyWidth) > 5 ) {
        	name = "WhiteKeyMiddleC";
        } else {
        	name = "WhiteKeyMiddleCBig";
        }
        
        // The same texture is used for both rest and pressed.
        middleC.setTextures(keyFactory.getResources().getTextureId(name),
                keyFactory.getResources().getTextureId(name));

        // The base plate below the keys
        basePlate = new Plane(totalWidth, 1.66f);
        basePlate.setColor(0.1f, 0.1f, 0.1f, 1);
        basePlate.setTranslation(totalWidth / 2, -0.6f, 0);
        addChild(basePlate);

        // The front rail
        frontRail = new Block(totalWidth, 2.1f, keyDepth);
        frontRail.setColor(0.15f, 0.15f, 0.15f, 1);
        frontRail.setTranslation(totalWidth / 2, 1.15f, frontRail.getDepth() / 2);
        addChild(frontRail);
        
        // The lid on top of the front rail
        lid = new Box(frontRail.getWidth(), frontRail.getHeight(), frontRail.getDepth() / 2, 40, 90, 90);
        lid.setColor(0.15f, 0.15f, 0.15f, 1);
        // The lid's Z places it against the front face of the rail: rail center, plus half the
        // rail depth, plus half the lid depth.
        lid.setTranslation(frontRail.getTranslationX(), frontRail.getTranslationY(), 
                frontRail.getTranslationZ() + frontRail.getDepth() / 2 + lid.getSizeZ() / 2);
        addChild(lid);

        // Adds a logo plane in the corner of the lid
        if( rainbowTextureId != -1 ) {
            final Plane lidKey = new Plane(0.4f, 0.4f);
            // This places the plane in the lid's top-right corner. The extra 0.001 keeps it from
            // lying exactly in the lid face.
            lidKey.setTranslation(lid.getTranslationX() + lid.getSizeX() / 2 - lidKey.getWidth(),
        		    lid.getTranslationY() + lid.getSizeY() / 2 - lidKey.getHeight(),
        		    lid.getTranslationZ() + lid.getSizeZ() / 2 + 0.001f);
            lidKey.setTexture(rainbowTextureId, false, false);
            addChild(lidKey);
        }
        
        // Initialize the state save objects
        for(int i=0; i<keyFlags.length; i++) {
        	// One KeyFlags per key, allocated once and reused by every saveKeyStates.
        	keyFlags[i] = new KeyFlags(this);
        }
    }
    
    /**
     * Returns the keyId if the pick ray intersected a key, -1 if it didn't.
     * 
     * @param pickRay	The pick ray
     * @return The picked key id, or -1
     */
    public final int pickKey(final PickRay pickRay) {
    	// While disabled, every pick returns -1.
    	if( !pickingDisabled ) {
	    for( int i=0; i<whiteKeyIndices.length; i++ ) {
		final Key key = getKey(whiteKeyIndices[i]);
		
		// these keys are picked from the top, both sides and the front
		final int sideFlags = Side.Top.flag | Side.Right.flag | Side.Left.flag | Side.Front.flag;
		if( key.intersects(pickRay, sideFlags, pickTolerance / 2, pickTolerance / 2, 0) ) {
		    return whiteKeyIndices[i];
		}
	    }
	    
	    for( int i=0; i<blackKeyIndices.length; i++ ) {
		final Key key = getKey(blackKeyIndices[i]);
		
		// these keys are picked from the top and the front only
		final int sideFlags = Side.Top.flag | Side.Front.flag;
		// A floor height of 0 here, where the first set above uses half the tolerance.
		if( key.intersects(pickRay, sideFlags, pickTolerance / 2, 0, 0) ) {
		    return blackKeyIndices[i];
		}
	    }
    	}
	return -1;
    }
    
    /**
     * Get the keyboard's lid.
     * 
     * @return The lid of this keyboard.
     */
    public final Box getLid() {
    	return lid;
    }
    
    /**
     * Gets a key from the keyboard, clamped to the range 0..87
     * 
     * @param keyId		Id of the requested key
     * @return	The requested key
     */
    public final Key getKey(final int keyId) {
    	// Out-of-range ids clamp to the end keys instead of throwing.
    	if( keyId < 0 ) {
    		return keys[0];
    	} else if( keyId > 87 ) {
    		return keys[87];
    	} else {
    		return keys[keyId];
    	}
    }
    
    /**
     * Shadows all the keys that are outside of the included range.
     * 
     * @param firstInclusiveKey	First key to include
     * @param lastInclusiveKey	Last key to include
     */
    public final void shadowKeysOutside(final int firstInclusiveKey, final int lastInclusiveKey) {
        for( int i=0; i<keys.length; i++ ) {
            final Key key = getKey(i);
        	
        	// The range is inclusive; if first > last, every key is shadowed.
        	if( i >= firstInclusiveKey && i <= lastInclusiveKey ) {
        		key.setShadowed(false);
        	} else {
        		key.setShadowed(true);
        	}
        }
    }
    
    /**
     * Sets the displayed state for all the keys with the given state.
     */
    public final void setStates(final KeyState state) {
    	for(int i=0; i<keys.length; i++) {
    		getKey(i).setState(state);
    	}
    }

   /**
    * Saves the key states to the member arrays.
    */
    public final void saveKeyStates() {
    	for(int i=0; i<keyFlags.length; i++) {
            final Key key = getKey(i);
    		
    		keyFlags[i].shadowed = key.isShadowed();
    		// A key is saved as pressed when it sits at its pressed rotation.
    		keyFlags[i].atDefaultWidth = key.isAtDefaultWidth();
    		keyFlags[i].state = key.getState();
    	}
    }
    
    /**
     * Whether key picking is disabled
     */
    public final void setPickingDisabled(final boolean pickingDisabled) {
	this.pickingDisabled = pickingDisabled;
    }


    /**
     * Sets the key states to saved values.
     */
     public final void restoreKeyStates() {
     	// Without an earlier save, this restores false flags and a null state.
     	for(int i=0; i<keyFlags.length; i++) {
            final Key key = getKey(i);
     		
     		key.setShadowed(keyFlags[i].shadowed);
     		// The saved rotation flag is replayed as a press or release.
     		key.setPressed(keyFlags[i].atDefaultWidth);
     		key.setState(keyFlags[i].state);
     	}
     }
    
     /**
      * Releases, unshadows and resets the state of all keys.
      */
     public final void resetKeys() {
         for( int i=0; i<keys.length; i++ ) {
             final Key key = getKey(i);
    	     
    	     key.setPressed(false);
    	     key.setShadowed(false);
    	     key.setState(KeyState.None);
    	     key.refresh();
    	 }
     }
 
     /**
      * @return Total width of the keyboard
      */
     public final float getTotalWidth() {
     	return totalWidth;
     }
     
     /**
      * @return Width of a white key
      */
     public final float getWhiteKeyWidth() {
     	return whiteKeyWidth;
     }
 
     /**
      * @return Tolerance used when picking keys
      */
     public final float getPickTolerance() {
 		return pickTolerance;
 	}
}
