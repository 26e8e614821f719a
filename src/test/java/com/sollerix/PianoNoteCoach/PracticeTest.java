/*
 * Plays a full Treble Clef round through real touches. One wrong key comes first, then every due
 * key, until the result screen shows. The result must report the wrong attempt and a rating. The
 * stage that follows depends on the learnStage setting: Practice when it is off, and Learn when it
 * is on, where the missed note is shown, its key pressed and sounded.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlenor.keyboard.Key;
import com.lorlenor.keyboard.Keyboard;

import org.junit.Test;

public class PracticeTest extends AppTestBase {
	/** Plays the due notes, touching a wrong key once before the first; returns the screen. */
	private String playRound() throws Exception {
		start();
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		int first = dueKey();
		// Touches a key other than the due one: one below it, or 40 when the due key is 39. The
		// due note must not change.
		touchKey(first == 39 ? 40 : first - 1);
		assertEquals(first, dueKey());
		assertSounds();
		// the notes that fit on the staff, 15 at most
		for (int i = 0; i < 15 && ((LessonStage) field(lesson(), "stage")).isFinished(); i++) {
			touchKey(dueKey());
		}
		return waitFor("\"Result\"", 1000);
	}

	@Test
	public void theRightKeysBringTheResultWithTheWrongAttempts() throws Exception {
		// Set before start, so the round is followed by Practice rather than Learn.
		SettingsHolder.settings.learnStage = false;
		playRound();
		String result = waitFor("\"Time per Note:\"", 3000);
		// The wrong-attempts line must show the single wrong touch, 1.
		assertTrue(result, result.contains("\"Wrong attempts:\" at") && result.contains("\"1\" at"));
		assertTrue(result, result.contains("\"Rating:\""));
		String next = waitFor("\"(Practice|Learn)\"", 7000);
		assertFalse(next, next.contains("\"Learn\""));
	}

	@Test
	public void aMissedNoteIsShownAndPlayedInTheLearnStage() throws Exception {
		playRound();
		waitFor("\"Learn\"", 9000);
		// Waits for a quoted label of a letter A to G and a digit, optionally followed by Sharp or
		// Flat, and exactly one note head.
		String screen = waitFor("\"[A-G][0-9] (Sharp|Flat)?\"", 8000);
		assertTrue(screen, screen.contains("NoteHead=1,"));
		// then its key goes down and sounds
		int target = (Integer) field(field(lesson(), "stage"), "m_targetKey");
		Key key = ((Keyboard) field(lesson(), "keyboard")).getKey(target);
		boolean pressed = false;
		for (int i = 0; i < 60 && !pressed; i++) {
			host.run(100);
			pressed = key.isAtDefaultWidth();
		}
		assertTrue(pressed);
		assertSounds();
	}
}
