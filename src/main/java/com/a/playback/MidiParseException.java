/*
 * Parse failure that keeps the MidiFile as far as it was filled before the error.
 */
package com.a.playback;

public final class MidiParseException extends Exception {

    final MidiFile file;

    MidiParseException(MidiFile midiFile, String message) {

        super(message);
        this.file = midiFile;
    }
}
