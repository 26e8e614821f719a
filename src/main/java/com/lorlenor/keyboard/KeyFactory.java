package com.lorlenor.keyboard;

import com.gl.scene.GeometryUtils;
import com.gl.scene.TextLayout;
import com.gl.scene.TextureCache;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory class for creating key instances, caching key models by their dimensions.
 * 
 *
 */
public final class KeyFactory {
	
	/**
	 * A TextureCache for creating textures
	 */
	private TextureCache resources = null;
	
	/**
	 * A TextLayout for creating labels
	 */
	private TextLayout textLayout = null;
	
	/**
	 * Cache of white key models
	 */
	private Map whiteKeys = new HashMap();
	
	/**
	 * Cache of black key models
	 */
	private Map blackKeys = new HashMap();

	/**
	 * Create a key factory for key instances.
	 * 
	 * @param resources	A TextureCache used to create the key textures
	 * @param textLayout	A TextLayout used to create the labels
	 */
	public KeyFactory(final TextureCache resources, final TextLayout textLayout) {
		this.resources = resources;
		this.textLayout = textLayout;
	}
	
	/**
	 * Gets the factory's TextureCache.
	 * @return The TextureCache
	 */
	public final TextureCache getResources() {
		return resources;
	}
	
	/**
	 * Get a black key from the cache. Make it, if necessary.
	 * 
	 * @param length 
	 * @param width
	 * @return A clone of the cached black key
	 */
	public final BlackKey getBlackKey(final float length, final float width) {
		// Calculate the hash of the key's dimensions
		int hash = 23;
		// The int itself is the map key, so two sizes with the same hash get the same cached
		// model.
		hash = GeometryUtils.hashCombine(hash, BlackKey.LENGTH);
		hash = GeometryUtils.hashCombine(hash, length);
		hash = GeometryUtils.hashCombine(hash, BlackKey.WIDTH);
		hash = GeometryUtils.hashCombine(hash, -2.0f);
		hash = GeometryUtils.hashCombine(hash, width);
		
		// The int arithmetic wraps silently on overflow.
		hash = hash * 37 + (int)'(';
		hash = hash * 37 + 80;
		
		if( !blackKeys.containsKey(hash)) {
		    // Create the key
		    BlackKey newKey = new BlackKey(resources, length, width);

		    blackKeys.put(hash, newKey);
		}
		
		// Return a clone of the cached key
		return ((BlackKey)((BlackKey)blackKeys.get(hash)).clone());
	}

	/**
	 * Get an instance of the specified key. Make it, if necessary.
	 * 
	 * @param length	The length of the key
	 * @param startWhiteColor 
	 * @param startBlackColor	
	 * @param label		Label to display on the key
	 * @param labelSize	Size of the label
	 * @return A piano key
	 */
	public final PianoKey getWhiteKey(final float length, final int startWhiteColor, 
			final int startBlackColor, final String label, final int labelSize) {
		
		// Calculate the hash of the key's dimensions
		int hash = 23;
		hash = GeometryUtils.hashCombine(hash, 1.46f);
		hash = GeometryUtils.hashCombine(hash, length);
		hash = GeometryUtils.hashCombine(hash, 0.22f);
		hash = GeometryUtils.hashCombine(hash, -2.0f);
		hash = hash * 37 + (int)'A';
		hash = hash * 37 + startWhiteColor;
		hash = hash * 37 + startBlackColor;
		
	    // Does this key already exist?
	    final PianoKey key;
	    
        // The cache keeps an unlabelled copy, so labels never reach it or later clones.
        if( !whiteKeys.containsKey(hash) ) {
        	key = new PianoKey(resources, length, startWhiteColor, startBlackColor);
			
			whiteKeys.put(hash, key.clone());
        } else {
        	key = (PianoKey)((PianoKey)whiteKeys.get(hash)).clone();
        }
        
        // Add the piano labels
        key.addLabels(textLayout, label, labelSize);

	    return key;
	}
}
