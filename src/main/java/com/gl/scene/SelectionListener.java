package com.gl.scene;

/**
 * <code>SelectionListener</code> 
 * 
 */
public interface SelectionListener {

	/**
	 * a single button in a group has been selected.
	 */
	void onSelected(RadioButtonGroup group, int index);
}
