/*
 * Marker that ends a track; parse stops reading a track after adding one, and mergeTracks appends
 * one to the merged track.
 */
package com.a.playback;

/**
 * EOT
 */
public final class EndOfTrackEvent extends MidiEvent {

    final MidiFile file;

    public EndOfTrackEvent(MidiFile file) {
        super(file, EventType.EndOfTrack);
        this.file = file;
    }

    @Override
    public final MidiEvent copy() {
        EndOfTrackEvent msg = new EndOfTrackEvent(this.file);
        this.copyTo(msg);
        return msg;
    }
}
