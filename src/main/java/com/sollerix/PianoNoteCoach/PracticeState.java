package com.sollerix.PianoNoteCoach;

// Defines the different states of the PracticeController
enum PracticeState
{
	/**
	 * Transitions come from PracticeController.nextState, not from this declaration order.
	 */
	Initialized,

	// Practice state
	PracticeText,
	Practice,

	// Result state
	ResultText,
	Result,

	// Learn state
	LearnText,
	Learn_ShowNote,
    Learn_ShowNoteText,
	Learn_ShowKeyBegin,
	Learn_ShowKeyEnd,
}
