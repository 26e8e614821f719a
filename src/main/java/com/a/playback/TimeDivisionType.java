package com.a.playback;

/**
 * MIDI Time Division
 */
public enum TimeDivisionType {

    TicksPerQuarter,
    FramesPerSecond
}
