/*
 * Runs the Treble Clef lesson and checks the rules underneath it. Ray picking sorts the keyboard
 * into white, black and empty rows. A separate PracticeController is stepped by hand through its
 * timed states. The sheet's measure layout, key labels, shadow material and low-quality textures
 * are checked, and a cancelled gesture releases a key. lessonOnScreen must run first, because the
 * keyboard field and the lesson's private parts it reaches by reflection exist only once the staff
 * shows.
 */
package com.sollerix.PianoNoteCoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.notation.Accidental;
import com.a.notation.Clef;
import com.a.notation.KeySignature;
import com.a.notation.StaffNote;
import com.a.notation.Step;
import com.a.notation.SystemLayout;
import com.a.playback.PlaybackListener;
import com.gl.scene.PickRay;
import com.gl.scene.Quality;
import com.lorlenor.keyboard.Key;
import com.lorlenor.keyboard.Keyboard;
import com.sollerix.host.AppHost;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/** The keyboard picking and the practice state machine, on the keyboard and staff of a running app. */
public class LessonRulesTest extends AppTestBase {
	/**
	 * Set by lessonOnScreen from the running lesson; keysOnRow relies on it.
	 */
	private Keyboard keyboard;

	private void lessonOnScreen() throws Exception {
		start();
		tap("Treble Clef  (C4 - C5)");
		waitFor("NoteHead", 4000);
		keyboard = (Keyboard) field(lesson(), "keyboard");
	}

	/**
	 * Unprojects every second pixel of row y and collects the picked keys in a sorted set without
	 * duplicates. A miss adds -1, so -1 appearing means part of the row hit no key.
	 */
	private Set<Integer> keysOnRow(int y) {
		Set<Integer> keys = new TreeSet<Integer>();
		PickRay ray = new PickRay();
		for (int x = 0; x < AppHost.WIDTH; x += 2) {
			host.renderer.unproject(x, y, ray);
			keys.add(keyboard.pickKey(ray));
		}
		return keys;
	}

	private static boolean black(int key) {
		// The pattern repeats every 12 keys. For example, key 13 gives 13 % 12 = 1, the character
		// there is '1', so key 13 counts as black.
		return "010010100101".charAt(key % 12) == '1';
	}

	@Test
	public void pickingFindsWhiteKeysInFrontBlackKeysBehindAndNothingAbove() throws Exception {
		lessonOnScreen();
		// The front row must cross more than 10 keys, all of them white, with no gaps.
		Set<Integer> front = keysOnRow(465);
		assertTrue(front.toString(), front.size() > 10 && !front.contains(-1));
		for (int key : front) {
			assertFalse(key + " in " + front, black(key));
		}
		Set<Integer> back = keysOnRow(320);
		assertTrue(back.toString(), back.stream().filter(LessonRulesTest::black).count() > 5);
		// Further back the black keys appear, but every white key from the front row is still
		// reachable.
		assertTrue(back.containsAll(front));
		assertEquals("[-1]", keysOnRow(40).toString());
		// With picking disabled, even the front row picks nothing.
		keyboard.setPickingDisabled(true);
		assertEquals("[-1]", keysOnRow(465).toString());
	}

	@Test
	public void practiceWalksThroughItsStatesOnTime() throws Exception {
		lessonOnScreen();
		// The host is paused so its own frames do not advance the lesson while the test steps a
		// separate controller.
		host.pause();
		final List<String> synth = new ArrayList<String>();
		PlaybackListener listener = new PlaybackListener() {
			public void onNoteOff(int key) {
				synth.add("off " + key);
			}
			public void onSustain(int volume) {
			}
			public void onReset() {
			}
			public void onNoteOn(int key, int velocity) {
				synth.add("on " + key);
			}
		};
		PracticeController practice = new PracticeController(keyboard, (SystemLayout) field(lesson(), "sheet"), (com.sollerix.menu.MenuRenderer) host.renderer,
				listener, 0, 39, 51, 2, false, Clef.TrebleClef, true);
		List<String> states = new ArrayList<String>();
		// ticks of 100 ms, as LessonScreen gives them
		int tick = 0;
		// tick × 100 / 1000 turns ticks into seconds, so tick 21 is 2.1 s. Each new state is
		// recorded with the tick it first appeared at, and the loop stops after two states or 300
		// ticks.
		for (; tick < 300 && states.size() < 2; tick++) {
			practice.setProgress(tick * 100.0f / 1000);
			String state = field(practice, "m_state").toString();
			// Compares only the state name before "@", so a state that continues over several
			// ticks is recorded once.
			if (states.isEmpty() || !states.get(states.size() - 1).startsWith(state + "@")) {
				states.add(state + "@" + tick);
			}
		}
		// "Practice" for 2 s, then the notes wait for keys
		assertEquals("[PracticeText@0, Practice@21]", states.toString());
		// isFinished returns true here, while the notes wait for keys. The loop below keeps
		// pressing keys while it stays true.
		assertTrue(practice.isFinished());
		int due = ((KeySetup) field(practice, "m_key")).keyGroups.get(0).get(0).diatonicPosition();
		// A press of the next key up followed by a release of the due key leaves the due note
		// unchanged.
		practice.setKeyState(due + 1, true);
		practice.setKeyState(due, false);
		assertEquals(due, ((KeySetup) field(practice, "m_key")).keyGroups.get(0).get(0).diatonicPosition());
		// Each pass presses whichever note is now first due, until the controller stops waiting.
		while (practice.isFinished()) {
			practice.setKeyState(((KeySetup) field(practice, "m_key")).keyGroups.get(0).get(0).diatonicPosition(), true);
		}
		states.clear();
		// Continues from the last tick so progress keeps rising, and records each change of state
		// by name until PracticeText returns or 300 more ticks pass.
		for (int start = tick; tick < start + 300 && !states.contains("PracticeText"); tick++) {
			practice.setProgress(tick * 100.0f / 1000);
			String state = field(practice, "m_state").toString();
			if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) {
				states.add(state);
			}
		}
		assertEquals("[ResultText, Result, LearnText, Learn_ShowNote, Learn_ShowNoteText, Learn_ShowKeyBegin, Learn_ShowKeyEnd, PracticeText]",
				states.toString());
		// The listener heard exactly one note, the due one, switched on and then off.
		assertEquals("[on " + due + ", off " + due + "]", synth.toString());
		// The controller is disposed before the host resumes.
		practice.dispose();
		host.resume();
	}

	@Test
	public void eachMeasureOfTheSheetGetsItsOwnBarPosition() throws Exception {
		lessonOnScreen();
		Vector<Vector<StaffNote>> measures = new Vector<Vector<StaffNote>>();
		// Two measures, each holding a single C, in octaves 4 and 5.
		for (int octave = 4; octave <= 5; octave++) {
			measures.add(new Vector<StaffNote>());
			measures.lastElement().add(new StaffNote(Step.C, Accidental.None, octave));
		}
		// layout returns one bar position per measure, and the second must lie after the first.
		Vector<?> bars = ((SystemLayout) field(lesson(), "sheet")).layout(measures, KeySignature.C_Major_Sharps, 2);
		assertEquals(2, bars.size());
		assertTrue(bars.toString(), (Float) bars.get(1) > (Float) bars.get(0));
	}

	@Test
	public void keysKeepTheirLabelsShadowAndQualityAndLetGoWhenTheGestureIsCancelled() throws Exception {
		lessonOnScreen();
		// every C label is drawn at one size, octave after octave
		assertEquals(field(keyboard.getKey(3), "labelSize"), field(keyboard.getKey(15), "labelSize"));

		// a key outside the lesson's range stays in its shadow colour while it is pressed
		Key outside = keyboard.getKey(36);
		// Key 36 lies outside the lesson's range, so it starts shadowed.
		assertTrue(outside.isShadowed());
		host.frame();
		outside.setPressed(true);
		host.frame();
		// Compares references: the material buffer must be the shadow buffer object itself.
		assertTrue(field(outside, "materialBuffer") == field(outside, "shadowBuffer"));
		outside.setPressed(false);

		// at low quality the black keys are drawn without textures
		host.renderer.getSceneRoot().setQuality(Quality.Low);
		host.frame();
		// restTextureId is -1 once low quality has been drawn for a frame.
		assertEquals(-1, field(keyboard.getKey(40), "restTextureId"));

		int[] point = keyPoint(41);
		// Pointer 0 goes down on key 41. isAtDefaultWidth reads true while it is held, and the
		// cancel must turn it false again.
		host.touch("down", 0, point[0], point[1]);
		assertTrue(keyboard.getKey(41).isAtDefaultWidth());
		host.touch("cancel", 0, point[0], point[1]);
		assertFalse(keyboard.getKey(41).isAtDefaultWidth());
	}
}
