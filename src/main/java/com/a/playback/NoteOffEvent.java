/*
 * Note release event, with note and velocity from the two data bytes; parse builds it for a high
 * nibble of 8, and createDemo with velocity 0.
 */
package com.a.playback;

/**
 * 8 Note off
 */
public final class NoteOffEvent extends MidiEvent {

    public int note;
    public int velocity;
    final MidiFile file;

    public NoteOffEvent(MidiFile midiFile, int note, int velocity) {

        super(midiFile, EventType.NoteOff);

        this.file = midiFile;
        this.note = note;
        this.velocity = velocity;
    }

    @Override
    public final MidiEvent copy() {

        NoteOffEvent msg = new NoteOffEvent(this.file, this.note, this.velocity);
        this.copyTo(msg);
        return msg;
    }
}
