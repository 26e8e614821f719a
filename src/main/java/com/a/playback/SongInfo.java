/*
 * Holds the three display strings for one song; the no-argument constructor leaves each one as an
 * empty string.
 */
package com.a.playback;

/**
 * Title, composer and notes of a song, shown by the playback panel.
 */
public final class SongInfo {
	public String title = "";
	public String composer = "";
	public String notes = "";

	public SongInfo() {
	}

	/**
	 * Each argument is stored as it is, null included.
	 */
	public SongInfo(String title, String composer, String notes) {
		this.title = title;
		this.composer = composer;
		this.notes = notes;
	}
}
