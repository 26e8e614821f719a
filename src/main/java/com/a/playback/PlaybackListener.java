package com.a.playback;

/**
 * Callbacks for the keys a song plays: note off, sustain pedal, reset and note on.
 */
public interface PlaybackListener {

    void onNoteOff(int key);
    void onSustain(int value);
    void onReset();
    void onNoteOn(int key, int velocity);
}
