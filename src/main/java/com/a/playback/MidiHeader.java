/*
 * Header values parsed from the MThd chunk; format 0 marks a single-track file for mergeTracks.
 * copy gives a field-for-field duplicate that refers to the same MidiFile, and clone calls it.
 */
package com.a.playback;

public final class MidiHeader {

    int format;
    int trackCount;
    TimeDivisionType timeDivisionType;
    int ticksPerQuarter;
    int ticksPerFrame;
    final MidiFile file;

    public MidiHeader(MidiFile midiFile) {
        this.file = midiFile;
    }

    public final MidiHeader copy() {
        MidiHeader msg = new MidiHeader(this.file);
        msg.format = this.format;
        msg.trackCount = this.trackCount;
        msg.timeDivisionType = this.timeDivisionType;
        msg.ticksPerQuarter = this.ticksPerQuarter;
        msg.ticksPerFrame = this.ticksPerFrame;
        return msg;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }
}
