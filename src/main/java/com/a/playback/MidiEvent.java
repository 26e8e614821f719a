/*
 * Base event holding the type, the delta tick since the previous event in its track, the channel
 * and the status byte; subclasses add their own data and override copy, reusing copyTo for these
 * shared fields.
 */
package com.a.playback;

public class MidiEvent {
    final MidiFile file;
    public EventType type;
    public int tick;
    public int channel;
    public int status;

    MidiEvent(MidiFile midiFile) {
        this.file = midiFile;
        this.type = EventType.Undefined;
    }

    MidiEvent(MidiFile midiFile, EventType eventType) {
        this.file = midiFile;
        this.type = eventType;
    }

    public MidiEvent copy() {
        MidiEvent event = new MidiEvent(this.file);
        this.copyTo(event);
        return event;
    }

    /**
     * Copies type as well, so a copy keeps whatever type the source holds.
     */
    public final void copyTo(MidiEvent event) {
        event.type = this.type;
        event.tick = this.tick;
        event.channel = this.channel;
        event.status = this.status;
    }

    @Override
    public Object clone() {
        return this.copy();
    }
}
