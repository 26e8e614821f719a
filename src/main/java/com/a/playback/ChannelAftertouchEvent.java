/*
 * Channel aftertouch event carrying one pressure value; parse builds it from a status whose high
 * nibble is 13, and copy duplicates it along with the base fields.
 */
package com.a.playback;

/**
 * 13
 **/
public final class ChannelAftertouchEvent extends MidiEvent {

    public int value;
    final MidiFile file;

    public ChannelAftertouchEvent(MidiFile file, int value) {
        super(file, EventType.ChannelAftertouch);
        this.file = file;
        this.value = value;
    }

    @Override
    public final MidiEvent copy() {
        ChannelAftertouchEvent msg = new ChannelAftertouchEvent(this.file, this.value);
        this.copyTo(msg);
        return msg;
    }
}
