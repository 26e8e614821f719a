/*
 * Runs a lesson and feeds it hardware key codes, pauses and resumes. Key code 82 brings up an
 * overlay with Cancel and Options over the lesson. Key code 4 brings up the same overlay and then
 * steps back through the option sub-menus, the main menu and finally the activity. Pause and
 * resume must stop and restart the ticks, the sound and the screensaver without losing the due
 * note.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HardwareKeysTest extends AppTestBase {
	@Test
	public void menuStopsTheLessonAndCancelResumesIt() throws Exception {
		start();
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		host.key(82);
		// After key code 82 the overlay must offer both Cancel and Options.
		assertTrue(waitFor("\"Cancel\"", 500).contains("\"Options\""));
		tap("Cancel");
		assertFalse(host.screen().contains("\"Options\""));
		// After Cancel, touching the due key must make sound, which shows that lesson input is
		// live again.
		touchKey(dueKey());
		assertSounds();
	}

	@Test
	public void backWalksOutOfSubMenusTheLessonAndTheApp() throws Exception {
		start();
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		host.key(4);
		waitFor("\"Cancel\"", 500);
		tap("Options");
		tap("Key Labels");
		// From Key Labels, each key code 4 goes up one level: to the options list, then to the
		// main menu, then out of the activity.
		host.key(4);
		assertTrue(waitFor("\"Key Signature\"", 500).contains("\"Screensaver Timeout\""));
		host.key(4);
		waitFor("\"Beginner, 1 Octave\"", 500);
		assertFalse(host.activity.isFinishing());
		host.key(4);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void pauseAndResumeCarryOnThePractice() throws Exception {
		// Set before start so the timeout applies and the screensaver can appear within the 16 s
		// wait below.
		SettingsHolder.settings.timeoutIndex = 0;
		start();
		tap("Treble Clef  (C4 - C5)");
		host.pause();
		host.run(3000);
		host.resume();
		// the ticks stopped while paused, then restart and reach the practice
		host.frame();
		assertTrue(host.screen().contains("\"Practice\""));
		waitFor("NoteHead", 4000);
		int due = dueKey();
		// Touches a key other than the due one: one below it, or 40 when the due key is 39. That
		// key still sounds, but the due note must not change.
		touchKey(due == 39 ? 40 : due - 1);
		assertSounds();
		assertEquals(due, dueKey());
		// and the timeout still brings the screensaver, which pauses and resumes too
		waitFor("NextIcon", 16000);
		host.pause();
		// The counter is zeroed during the pause and must stay at zero while paused frames run.
		host.audioBytes.set(0);
		host.run(1000);
		assertEquals(0, host.audioBytes.get());
		host.resume();
		host.run(2500);
		assertSounds();
		// Back ends the screensaver and the practice comes back
		host.key(4);
		assertFalse(waitFor("NoteHead", 6000).contains("NextIcon"));
		assertEquals(due, dueKey());
	}
}
