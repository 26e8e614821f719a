/*
 * Program change event holding the single data byte of a status whose high nibble is 12; copy
 * rebuilds it and copies tick, channel and status.
 */
package com.a.playback;

/**
 * 12
 */
public final class ProgramChangeEvent extends MidiEvent {

    public int program;
    final MidiFile file;

    public ProgramChangeEvent(MidiFile midiFile, int program) {

        super(midiFile, EventType.ProgramChange);

        this.file = midiFile;
        this.program = program;
    }

    @Override
    public final MidiEvent copy() {

        ProgramChangeEvent msg = new ProgramChangeEvent(this.file, this.program);
        this.copyTo(msg);
        return msg;
    }
}
