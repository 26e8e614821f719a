package com.a.playback;

/** Represents a hook for events generated from a ScorePlayer. */
public interface PlaybackStateListener {
}
