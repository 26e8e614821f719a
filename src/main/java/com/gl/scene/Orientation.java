/*
 * Chooses whether ButtonGroupLayout stacks its buttons in a column or lines them up in a row.
 */
package com.gl.scene;

/**
 * <code>Orientation</code> 
 * 
 */
public enum Orientation {

	VERTICAL,
	
	HORIZONTAL,
}
