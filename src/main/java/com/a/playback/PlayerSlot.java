package com.a.playback;

/**
 * Holds one SamplePlayer together with the id of the sound it plays.
 */
final class PlayerSlot {
    /**
     * Starts empty: player is null and soundId is 0 until the owner assigns them.
     */
    public SamplePlayer player;
    public int soundId;

    final SoundPlayer source;

    PlayerSlot(SoundPlayer src) {

        source = src;
        player = null;
        soundId = 0;
    }
}
