/*
 * Runs MidiSynth under Robolectric and reads its private voices and timer by reflection. It checks
 * that notes are ignored while shut down, that voices are handed out in turn, and that released
 * voices fade per tick unless sustain holds them.
 */
package com.a.playback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class MidiSynthTest {
	private static Object field(MidiSynth synth, String name) throws Exception {
		Field f = MidiSynth.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(synth);
	}

	@Test
	public void voicesAreReusedInTurnAndReleasedOnesFadeUnlessSustained() throws Exception {
		MidiSynth synth = new MidiSynth(RuntimeEnvironment.getApplication());
		Voice[] voices = (Voice[]) field(synth, "voices");
		// While shut down, noteOn leaves the voices untouched, so the velocity stays 0.
		synth.shutdown();
		synth.noteOn(10, 100);
		assertEquals(0, voices[0].velocity);
		synth.resume();
		// the fading ticks are called here, not by the synth's timer
		((Timer) field(synth, "timer")).cancel();
		for (int note = 0; note < 27; note++) {
			synth.noteOn(note, 100);
		}
		// Note 26 lands back on voice 0 while voice 1 still holds note 1, so allocation wraps
		// after 26 voices.
		assertEquals(26, voices[0].note);
		assertEquals(1, voices[1].note);

		synth.releaseKey(26);
		synth.setSustain(64);
		synth.onTick();
		assertEquals(100, voices[0].velocity);
		synth.setSustain(0);
		synth.onTick();
		// Each tick without sustain cuts a released voice by a tenth: 100, then 90, then 81. The
		// held voice 1 keeps 100.
		assertEquals(90, voices[0].velocity);
		assertEquals(100, voices[1].velocity);
		synth.onTick();
		assertEquals(81, voices[0].velocity);
		synth.shutdown();
	}
}
