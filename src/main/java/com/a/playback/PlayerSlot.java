package com.a.playback;

/**
 * Holds one SamplePlayer together with an index.
 */
final class PlayerSlot {
    /**
     * Starts empty: player is null and index is 0 until the owner assigns them.
     */
    public SamplePlayer player;
    public int index;

    final SoundPlayer source;

    private PlayerSlot(SoundPlayer src) {

        source = src;
        player = null;
        index = 0;
    }

    // Package-level entry to the private constructor
    PlayerSlot(SoundPlayer src, byte unused) {
        this(src);
    }
}
