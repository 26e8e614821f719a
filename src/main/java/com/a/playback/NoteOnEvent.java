/*
 * Note start event, with note and velocity from the two data bytes; parse builds it for a high
 * nibble of 9, and createDemo for every struck note.
 */
package com.a.playback;

/**
 * Note on, 9
 */
public final class NoteOnEvent extends MidiEvent {

    public int note;
    public int velocity;
    final MidiFile file;

    public NoteOnEvent(MidiFile midiFile, int note, int velocity) {

        super(midiFile, EventType.NoteOn);

        this.file = midiFile;
        this.note = note;
        this.velocity = velocity;
    }

    @Override
    public final MidiEvent copy() {
        NoteOnEvent msg = new NoteOnEvent(this.file, this.note, this.velocity);
        this.copyTo(msg);
        return msg;
    }
}
