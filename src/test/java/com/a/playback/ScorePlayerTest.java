/*
 * Drives ScorePlayer with recording stub listeners. It checks that a shuffled playlist plays every
 * song once before repeating in the same order, and that stop ends playback with exactly one reset
 * and one completion.
 */
package com.a.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScorePlayerTest {
	/**
	 * Titles in the order the player reports them.
	 */
	private final List<String> shown = new ArrayList<String>();
	private int resets = 0, completions = 0;

	private final PlaybackCallback panel = new PlaybackCallback() {
		public void onTitle(String s) {
			shown.add(s);
		}
		public void onComposer(String s) {
		}
		public void onNotes(String s) {
		}
		public void onProgressChanged(int i) {
		}
		public void onComplete() {
			completions++;
		}
		public void onDuration(int i) {
		}
	};

	private final PlaybackListener keys = new PlaybackListener() {
		public void onNoteOff(int key) {
		}
		public void onSustain(int value) {
		}
		public void onReset() {
			resets++;
		}
		public void onNoteOn(int key, int velocity) {
		}
	};

	@Test
	public void shuffledSongsPlayOnceEachThenLoopAndStopEndsPlayback() {
		ScorePlayer player = new ScorePlayer(keys, panel);
		for (String title : new String[] { "A", "B", "C" }) {
			TrackData song = new TrackData();
			song.info = new SongInfo(title, "composer", "notes");
			// One event per song is enough for hasNextEvent to report true.
			song.events.add(new NoteEvent());
			player.addSong(song);
		}
		player.shuffle();
		player.playNext();
		player.playNext();
		player.playNext();
		// Compared as sets, because the shuffle order is random.
		assertEquals(new HashSet<String>(java.util.Arrays.asList("A", "B", "C")), new HashSet<String>(shown));
		player.playNext();
		// The fourth playNext wraps to the first song shown.
		assertEquals(shown.get(0), shown.get(3));
		assertTrue(player.hasNextEvent());

		player.stop();
		assertFalse(player.hasNextEvent());
		// Looping caused no completion or reset; stop caused one of each.
		assertEquals(1, resets);
		assertEquals(1, completions);
	}
}
