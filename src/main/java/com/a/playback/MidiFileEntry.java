package com.a.playback;

/**
 * Midi file wrapper with song info
 */
public final class MidiFileEntry {

    /**
     * Raw file bytes. They are parsed later in MidiConversionThread.
     */
    public byte[] data;
    public SongInfo info = new SongInfo();

    public MidiFileEntry(byte[] data, String title, String subtitle, String author) {

        this.data = data;
        this.info.composer = title;
        this.info.title = subtitle;
        this.info.notes = author;
    }
}
