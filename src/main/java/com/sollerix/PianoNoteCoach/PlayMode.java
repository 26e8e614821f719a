package com.sollerix.PianoNoteCoach;

// Lesson mode
public enum PlayMode
{
	/**
	 * Lesson mode held in PianoSettings.mode.
	 */
	Practice,

	Play,
}
