package com.sollerix.PianoNoteCoach;

public final class ClockHolder {
	/**
	 * One shared Settings instance, used as the clock by LessonScreen.
	 */
	static Settings clock = new Settings();
}
