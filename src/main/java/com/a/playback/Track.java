/*
 * One track's events in order, each tick a delta from the previous event.
 */
package com.a.playback;

import java.util.ArrayList;
import java.util.List;

public final class Track {

    List events;
    final MidiFile file;

    public Track(MidiFile midiFile) {
        this.file = midiFile;
        this.events = new ArrayList();
    }
}
