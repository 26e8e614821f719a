package com.lorlenor.keyboard;

/**
 * Possible states for a keyboard key.
 *
 */
public enum KeyState {
	/**
	 * Key is shown normally.
	 */
	None,
	/**
	 * Key is shown with basic state treatment.
	 */
	Basic,
	/**
	 * Key is shown with extended state treatment.
	 */
	Extended;
}
