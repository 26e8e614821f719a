package com.lorlenor.keyboard;

/**
 * POJO for storing various key flags during mode changes.
 * 
 *
 */
final class KeyFlags {
	/**
	 * Set once at construction. The public fields are written by saveKeyStates and read by
	 * restoreKeyStates.
	 */
	final Keyboard keyboard;

	/**
	 * Whether the key was shadowed.
	 */
	public boolean shadowed;

	/**
	 * Whether the key was pressed.
	 */
	public boolean atDefaultWidth;

	/**
	 * The key's display state.
	 */
	public KeyState state;
	
	KeyFlags(final Keyboard keyboard){
		this.keyboard = keyboard;
	}
}
