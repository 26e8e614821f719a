package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertTrue;

import com.sollerix.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppHost host;

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void splashOpensTheMainMenu() throws Exception {
		host = new AppHost().start();
		host.run(3000);
		String screen = host.screen();
		assertTrue(screen, screen.contains("\"Beginner, 1 Octave\""));
		assertTrue(screen, screen.contains("\"Treble Clef  (C4 - C5)\""));
		assertTrue(screen, screen.contains("\"Options\""));
		assertTrue(screen, screen.contains("\"1.0\""));
	}
}
