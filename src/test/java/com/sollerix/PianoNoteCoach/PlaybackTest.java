/*
 * Lets the lesson time out into the screensaver and checks the piece panel. The panel must show a
 * known title and composer with Next and Back icons, and its sound must play. Next must change the
 * piece, a drag must move the camera and the panel with it, and Back must return to the lesson
 * with a note due.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sollerix.host.AppHost;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaybackTest extends AppTestBase {
	/**
	 * Alternation of the known titles, quoted as they appear in the dump; group 1 is the bare
	 * title.
	 */
	private static final String TITLES = "\"(Oriental|Rustle of Spring|Moonlight Sonata 3rd Movement|Raindrop|Sonata Facile 1st Movement|Turkish March)\"";

	private String title(String screen) {
		Matcher m = Pattern.compile(TITLES).matcher(screen);
		// Returns the first title on the screen, or null when none shows.
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void theScreensaverPlaysAPieceUntilBack() throws Exception {
		// Set before start so the timeout brings the screensaver within the 16 s wait.
		SettingsHolder.settings.timeoutIndex = 0;
		start();
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		String panel = waitFor(TITLES, 16000);
		assertTrue(panel, panel.matches("(?s).*\"(Enrique Granados|Christian Sinding|Frédéric Chopin|Wolfgang Amadeus Mozart|Ludwig van Beethoven)\".*"));
		// Both icons must appear with a count of 1 in the dump.
		assertTrue(panel, panel.contains("NextIcon=1") && panel.contains("BackIcon=1"));
		host.run(1500);
		assertSounds();
		String first = title(host.screen());

		host.tap("NextIcon");
		host.run(500);
		// After Next, the shown title must differ from the first one.
		assertNotEquals(first, title(host.screen()));

		// a drag moves the camera, and with it the panel
		AppHost.Text before = host.texts().get(0);
		host.touch("down", 0, 300, 200);
		host.touch("move", 0, 400, 200);
		host.touch("up", 0, 400, 200);
		// The first text must have moved by more than 1 px horizontally after the drag.
		assertNotEquals(before.x, host.texts().get(0).x, 1);

		host.tap("BackIcon");
		String lesson = waitFor("NoteHead", 6000);
		// Back must leave the screensaver, so the icons are gone and the practice has a due note
		// again.
		assertFalse(lesson, lesson.contains("NextIcon"));
		assertTrue(dueKey() >= 0);
	}
}
