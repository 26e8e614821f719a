/*
 * Builds small standard MIDI files in memory and checks parsing, track merging, the conversion to
 * timed note events, pitch-bend decoding and the rejection of malformed data. file() adds the
 * header and a closing end-of-track to each track, so the test arrays hold only their events.
 */
package com.a.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class MidiFileTest {
	/** A standard MIDI file with division 480 and the given track chunks. */
	static byte[] file(int format, int[]... tracks) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header chunk of length 6: format, track count and division 0x01E0, which is 480. Only
		// low bytes are written, so the format and track count must stay below 256.
		int[] header = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, format, 0, tracks.length, 1, 0xE0 };
		for (int b : header) {
			out.write(b);
		}
		for (int[] track : tracks) {
			// The length counts the four end-of-track bytes appended below. Only the low byte is
			// written, so a track array must stay under 252 bytes.
			int[] chunk = { 'M', 'T', 'r', 'k', 0, 0, 0, track.length + 4 };
			for (int b : chunk) {
				out.write(b);
			}
			for (int b : track) {
				out.write(b);
			}
			for (int b : new int[] { 0, 0xFF, 0x2F, 0 }) {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	// delta 0 tempo 500000 us; C4 on; delta 480 C4 off; tempo 250000; delta 480 E4 on; delta 240 E4 off
	static final int[] TEMPO_CHANGE = { 0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0x90, 60, 100, 0x83, 0x60, 0x80, 60, 0,
			0, 0xFF, 0x51, 3, 0x03, 0xD0, 0x90, 0x83, 0x60, 0x90, 64, 90, 0x81, 0x70, 64, 0 };

	@Test
	public void eventTimesFollowTheTempoInForceAtEachTick() throws Exception {
		MidiFile midi = MidiFile.parse(file(0, TEMPO_CHANGE));
		assertEquals(480, midi.getHeader().ticksPerQuarter);
		List<?> events = NoteEvent.buildEvents(MidiFile.mergeTracks(midi));
		assertEquals(4, events.size());
		// Times are in milliseconds with a 100 ms lead. The C4 release comes 480 ticks at 500 ms
		// per quarter later, at 600. Under the faster tempo, 480 ticks add 250 to reach 850, and
		// 240 ticks add 125 to reach 975. Keys are the MIDI note minus 21, so 60 gives 39 and 64
		// gives 43.
		int[][] expected = { { 100, 39 }, { 600, 39 }, { 850, 43 }, { 975, 43 } };
		NoteAction[] actions = { NoteAction.Play, NoteAction.Release, NoteAction.Play, NoteAction.Release };
		for (int i = 0; i < 4; i++) {
			NoteEvent e = (NoteEvent) events.get(i);
			assertEquals(expected[i][0], e.time);
			assertEquals(expected[i][1], e.key);
			assertEquals(actions[i], e.action);
		}
	}

	@Test
	public void mergingInterleavesTheTracksByAbsoluteTime() throws Exception {
		// track 1: notes at 0 and 480; track 2: a note at 240 and the pedal at 720
		int[] first = { 0, 0x90, 60, 100, 0x83, 0x60, 0x90, 62, 100 };
		int[] second = { 0x81, 0x70, 0x90, 64, 100, 0x83, 0x60, 0xB0, 64, 127 };
		MidiFile midi = MidiFile.parse(file(1, first, second));
		assertEquals(2, midi.getTracks().size());
		MidiFile merged = MidiFile.mergeTracks(midi);
		assertEquals(1, merged.getTracks().size());
		int time = 0;
		StringBuilder order = new StringBuilder();
		for (Object o : ((Track) merged.getTracks().get(0)).events) {
			MidiEvent e = (MidiEvent) o;
			time += e.tick;
			// Deltas are summed to turn relative ticks back into absolute times.
			order.append(e instanceof NoteOnEvent ? ((NoteOnEvent) e).note : e.type.toString()).append('@').append(time).append(' ');
		}
		// Only one end-of-track is left after merging, at the time of the last event.
		assertEquals("60@0 64@240 62@480 Controller@720 EndOfTrack@720 ", order.toString());
		List<?> events = NoteEvent.buildEvents(merged);
		// Index 3 is the controller after the three notes; its value of 127 becomes the sustain
		// event's velocity.
		assertEquals(NoteAction.Sustain, ((NoteEvent) events.get(3)).action);
		assertEquals(127, ((NoteEvent) events.get(3)).velocity);
	}

	@Test
	public void aCentredPitchBendReadsAsTheMiddleOfItsFourteenBits() throws Exception {
		MidiFile midi = MidiFile.parse(file(0, new int[] { 0, 0xE0, 0x00, 0x40 }));
		PitchBendEvent bend = (PitchBendEvent) ((Track) midi.getTracks().get(0)).events.get(0);
		// The second data byte is the high seven bits: 0x40 shifted left by 7, plus 0x00, gives
		// 8192.
		assertEquals(8192, bend.value);
	}

	@Test
	public void brokenDataIsRefused() {
		byte[] good = file(0, TEMPO_CHANGE);
		// Dropping the last 6 bytes cuts into the final event and the end-of-track, so the stated
		// chunk length exceeds the data.
		byte[][] broken = { "not a midi file at all".getBytes(), java.util.Arrays.copyOf(good, good.length - 6) };
		for (byte[] data : broken) {
			try {
				MidiFile.parse(data);
				fail();
			} catch (MidiParseException e) {
				assertNotNull(e);
			}
		}
	}
}
