package com.a.playback;

/**
 * Callbacks for position ticks, volume changes, resets and seeks.
 */
public interface PlaybackListener {

    void onTick(int position);
    void onVolume(int volume);
    void onReset();
    void onSeek(int targetPointer, int progress);
}
