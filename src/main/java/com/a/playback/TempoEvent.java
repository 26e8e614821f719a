/*
 * Tempo change event; parse fills tempo from a meta event's three big-endian bytes, and createDemo
 * uses the value 10.
 */
package com.a.playback;

public final class TempoEvent extends MidiEvent {

    public int tempo;
    final MidiFile file;

    public TempoEvent(MidiFile midiFile, int tempo) {

        super(midiFile, EventType.SetTempo);

        this.file = midiFile;
        this.tempo = tempo;
    }

    @Override
    public final MidiEvent copy() {

        TempoEvent msg = new TempoEvent(this.file, this.tempo);
        this.copyTo(msg);
        return msg;
    }
}
