/*
 * Drives the whole app through AppHost, the way a user would, by taps, key codes, touches and
 * timed frame runs, and reads results from the host's text dump of the screen. Each test gets
 * fresh static settings before it runs and has its host stopped afterwards. Every helper uses the
 * host field, so start must come first. The field helper reads private state of the running lesson
 * by reflection, and dueKey, touchKey and keyPoint build on it to find and press the key the
 * practice expects.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertTrue;

import com.a.notation.Note;
import com.gl.scene.PickRay;
import com.lorlenor.keyboard.Keyboard;
import com.sollerix.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Runs the app through the AppHost stand-in, as a user would, from a fresh settings state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppHost host;

	@Before
	public void freshProcess() {
		// Replaces the static settings so choices saved into memory by an earlier test do not
		// leak. Tests that need a setting assign it after this and before start.
		SettingsHolder.settings = new Settings();
	}

	@After
	public void stop() {
		// Some tests never start a host, and others stop it themselves and set the field to null.
		if (host != null) {
			host.stop();
		}
	}

	protected AppHost start() throws Exception {
		host = new AppHost().start();
		// Three seconds of frames carry the app from launch to the main menu, which MenuTest reads
		// right after start.
		host.run(3000);
		return host;
	}

	protected String tap(String text) throws Exception {
		// Fails with the current screen dump in the message when no text matches.
		assertTrue("no \"" + text + "\" on\n" + host.screen(), host.tap(text));
		host.run(500);
		return host.screen();
	}

	/** Draws frames until the screen matches the pattern, for at most ms; returns that screen. */
	protected String waitFor(String pattern, long ms) throws Exception {
		String screen = host.screen();
		// The pattern is wrapped in (?s).* so it matches anywhere in the multi-line dump. The
		// screen is polled every 100 ms, so a limit of 4000 allows up to 40 rounds, and the final
		// assertion fails if the pattern never appears.
		for (long waited = 0; !screen.matches("(?s).*" + pattern + ".*") && waited < ms; waited += 100) {
			host.run(100);
			screen = host.screen();
		}
		assertTrue(pattern + " not in\n" + screen, screen.matches("(?s).*" + pattern + ".*"));
		return screen;
	}

	/** Draws frames until sound has been written to AudioTrack, for at most 2 s. */
	protected void assertSounds() throws Exception {
		// Polls the host's byte counter every 50 ms, up to 40 times.
		for (int waited = 0; host.audioBytes.get() == 0 && waited < 2000; waited += 50) {
			host.run(50);
		}
		assertTrue("no sound", host.audioBytes.get() > 0);
	}

	static Object field(Object owner, String name) throws Exception {
		// Walks up the superclass chain so private fields declared in a parent are found too. Once
		// the class with no superclass also lacks the field, the NoSuchFieldException is rethrown.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	protected LessonScreen lesson() throws Exception {
		return (LessonScreen) field(host.activity, "lessonScreen");
	}

	/** The key index of the note the running practice waits for, or -1 when none is due. */
	protected int dueKey() throws Exception {
		Object stage = field(lesson(), "stage");
		List<?> groups = ((KeySetup) field(stage, "m_key")).keyGroups;
		// Takes the diatonic position of the first note of the first key group.
		return groups == null || groups.isEmpty() ? -1 : ((Note) ((List<?>) groups.get(0)).get(0)).diatonicPosition();
	}

	/** Touches the screen where the app's own picking finds the key. */
	protected void touchKey(int key) throws Exception {
		int[] point = keyPoint(key);
		host.tap(point[0], point[1]);
		host.run(200);
	}

	/** A screen point where the app's own picking finds the key. */
	protected int[] keyPoint(int key) throws Exception {
		Keyboard keyboard = (Keyboard) field(lesson(), "keyboard");
		PickRay ray = new PickRay();
		// Scans rows from y = 470 upward to 250 in 10 px steps and columns every 3 px. Each point
		// is unprojected into the ray and the keyboard's own pickKey is asked, so the first hit
		// found, on the lowest matching row, is returned.
		for (int y = 470; y > 240; y -= 10) {
			for (int x = 2; x < AppHost.WIDTH; x += 3) {
				host.renderer.unproject(x, y, ray);
				if (keyboard.pickKey(ray) == key) {
					return new int[] { x, y };
				}
			}
		}
		throw new AssertionError("key " + key + " is not on the screen");
	}
}
