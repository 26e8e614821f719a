package com.a.playback;

/**
 * Callbacks for a song's title, composer and notes, its progress and duration in seconds, and its
 * end.
 */
public interface PlaybackCallback {
    void onTitle(String title);
    void onComposer(String composer);
    void onNotes(String notes);
    void onProgressChanged(int seconds);
    void onComplete();
    void onDuration(int seconds);
}
