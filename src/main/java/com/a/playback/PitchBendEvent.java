package com.a.playback;

/**
 * 14
 */
public final class PitchBendEvent extends MidiEvent {

    public int value;
    final MidiFile file;

    /**
     * value combines both data bytes as parsed: first byte low, second byte shifted left by 7.
     */
    public PitchBendEvent(MidiFile midiFile, int value) {

        super(midiFile, EventType.PitchBend);

        this.file = midiFile;
        this.value = value;
    }

    @Override
    public final MidiEvent copy() {

        PitchBendEvent msg = new PitchBendEvent(this.file, this.value);
        this.copyTo(msg);
        return msg;
    }
}
