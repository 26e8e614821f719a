package com.gl.scene;

/**
 * <code>Dimensions</code>
 * 
 * <p> Plain holder of scene layout values.</p>
 * 
 */
public final class Dimensions {

	/**
	 * Public mutable fields with no checks; every value starts at zero.
	 */
	public int width;
    public int height;
	
	public float paddingX, paddingY;
	
	public float depth = 0.0f;
}
