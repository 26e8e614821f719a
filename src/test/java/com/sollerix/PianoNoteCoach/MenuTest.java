package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest extends AppTestBase {
	@Test
	public void splashOpensTheMainMenuWithItsVersion() throws Exception {
		String screen = start().screen();
		assertTrue(screen, screen.contains("\"Beginner, 1 Octave\""));
		assertTrue(screen, screen.contains("\"Treble Clef  (C4 - C5)\""));
		assertTrue(screen, screen.contains("\"Options\""));
		assertTrue(screen, screen.contains("\"1.0\""));
	}

	@Test
	public void aLevelButtonStartsItsLessonAndCancelResumesIt() throws Exception {
		start();
		assertTrue(tap("Bass Clef  (C3 - C4)").contains("\"Practice\""));
		waitFor("NoteHead", 4000);
		int key = dueKey();
		assertTrue("due " + key, key >= 27 && key <= 39);
		host.key(82);
		host.run(300);
		assertTrue(tap("Cancel").contains("NoteHead"));
		assertEquals(key, dueKey());
	}

	@Test
	public void optionsAreSavedAndReadBackAtTheNextStart() throws Exception {
		start();
		tap("Options");
		tap("Two Octaves");
		tap("10 s");
		tap("Learn Stage");
		String menu = tap("Back");
		// with Two Octaves the expert levels are disabled and start nothing
		assertFalse(tap("4 Octaves").contains("Practice"));
		assertTrue(menu.contains("\"Options\""));
		host.stop();
		host = null;

		ClockHolder.clock = new Settings();
		start();
		assertEquals(0, ClockHolder.clock.noteCount);
		assertEquals(0, ClockHolder.clock.speedIndex);
		assertFalse(ClockHolder.clock.soundEnabled);
	}

	@Test
	public void keySignatureMenuSummarisesAndKeepsTheChoice() throws Exception {
		start();
		tap("Options");
		assertTrue(tap("Key Signature").contains("\"C major (sharps)\""));
		tap("Flats");
		assertTrue(tap("3").contains("\"E-flat major\""));
		host.tap(host.texts().get(2).x, host.texts().get(2).y); // the Random of the accidental group
		host.run(500);
		assertTrue(host.screen().contains("\"3 Flats / Sharps\""));
		assertTrue(tap("Back").contains("\"Screensaver Timeout\""));
		host.stop();
		host = null;

		ClockHolder.clock = new Settings();
		start();
		tap("Options");
		assertTrue(tap("Key Signature").contains("\"3 Flats / Sharps\""));
	}

	@Test
	public void keyLabelsMenuDecidesTheLabelsOnThePracticeKeyboard() throws Exception {
		start();
		tap("Options");
		tap("Key Labels");
		tap("Always");
		tap("C4, D4, E4, ... C5, ...");
		tap("Back");
		tap("Back");
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		assertTrue(host.screen(), host.screen().contains("\"C4\""));

		host.key(82);
		host.run(300);
		tap("Options");
		tap("Key Labels");
		tap("Never");
		tap("Back");
		tap("Back");
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		assertFalse(host.screen(), host.screen().contains("\"C4\""));
		assertFalse(host.screen(), host.screen().contains("\"C\""));
	}
}
