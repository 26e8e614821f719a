/*
 * Pairs raw MIDI bytes, kept as the given array, with a new SongInfo filled from the constructor's
 * text fields.
 */
package com.a.playback;

/**
 * Midi file wrapper with song info
 */
public final class MidiFileEntry {

    public byte[] data;
    public SongInfo info = new SongInfo();

    public MidiFileEntry(byte[] data, String composer, String title, String notes) {

        this.data = data;
        this.info.composer = composer;
        this.info.title = title;
        this.info.notes = notes;
    }
}
