package com.a.playback;

/**
 * Callbacks for status text, warnings, failures, progress, completion and channel changes.
 */
public interface PlaybackCallback {
    void onMessage(String s);
    void onWarning(String s);
    void onFailure(String s);
    void onProgressChanged(int i);
    void onComplete();
    void onChannel(int i);
}
