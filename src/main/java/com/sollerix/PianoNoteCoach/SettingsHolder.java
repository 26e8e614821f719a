/*
 * Holds a single static Settings; the field is package-private, so only classes in this package
 * can reach it.
 */
package com.sollerix.PianoNoteCoach;

public final class SettingsHolder {
	/**
	 * One shared Settings instance, read and written by the menus and the lesson.
	 */
	static Settings settings = new Settings();
}
