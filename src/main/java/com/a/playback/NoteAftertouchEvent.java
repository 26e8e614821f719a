/*
 * Per-note pressure event, with note and pressure taken from the two data bytes of a status whose
 * high nibble is 10; copy rebuilds it and copies the base fields.
 */
package com.a.playback;

/**
 * 10
 */
public final class NoteAftertouchEvent extends MidiEvent {

    public int note;
    public int pressure;
    final MidiFile file;

    public NoteAftertouchEvent(MidiFile midiFile, int note, int pressure) {

        super(midiFile, EventType.NoteAftertouch);

        this.file = midiFile;
        this.note = note;
        this.pressure = pressure;
    }

    @Override
    public final MidiEvent copy() {

        NoteAftertouchEvent msg = new NoteAftertouchEvent(this.file, this.note, this.pressure);
        this.copyTo(msg);
        return msg;
    }
}
