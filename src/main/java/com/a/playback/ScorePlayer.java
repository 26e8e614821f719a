/*
 * Plays timed note events for a queue of songs on a worker thread and reports titles, duration and
 * progress to a display callback. Songs are added to a pending list, shuffle() turns a snapshot of
 * that list into a random play order, and playNext() starts the next song in that order, wrapping
 * around at the end. Each run() compares the time since the song began with the event times, hands
 * every due event to the PlaybackListener, and passes itself back to the worker when it must wait.
 * Every public method is synchronized on the instance, so the worker's run() and the caller's
 * controls never interleave.
 */
package com.a.playback;

import android.os.SystemClock;

import com.lorlenor.stats.RunningStats;

import java.util.ArrayList;
import java.util.List;

public final class ScorePlayer implements Runnable {
    
    private PlaybackCallback display;
    private PlaybackListener output;
    private PlaybackStateListener listener = null;
    private TrackData currentSong;
    /**
     * Events of the current song must be ordered by time in milliseconds, since run() stops at the
     * first event not yet due; eventIndex is the next one to dispatch.
     */
    private List events = new ArrayList();
    private int eventIndex;
    private boolean stopAfterSong = false;
    /**
     * Either paused or stopped makes run() return at once.
     */
    private boolean paused = false;
    private boolean stopped = true;
    /**
     * startTime is the elapsedRealtime reading taken as time zero of the song; resume() moves it
     * forward by the paused span.
     */
    private long startTime;
    private long pauseTime;
    private long elapsed;
    /**
     * Elapsed time at the end of the previous run(), used to detect a change of whole second.
     */
    private long lastElapsed;
    /**
     * A one-event song played between songs when stopAfterCurrent() is set.
     */
    private TrackData pauseSong;
    
    private List pendingSongs = new ArrayList();
    /**
     * Random order built by shuffle(); shuffleIndex is the next position to play in it.
     */
    private List shuffledSongs = new ArrayList();
    private int shuffleIndex = 0;
    
    private static final boolean debug = false;
    
    private RunningStats errorStats = new RunningStats();
    
    private WorkerThread timer = null;
    
    /** Creates a new instance that uses the given hooks for playback events. */
    public ScorePlayer(PlaybackListener controller, PlaybackCallback display) {
        this.output = controller;
        this.display = display;
        
        this.listener = null;
        
        this.pauseSong = new TrackData();
        this.pauseSong.info.title = "Pause";
        this.pauseSong.events.add(new NoteEvent());
    }
    
    /** Starts playback of the given song. */
    private synchronized void startSong(TrackData song) {
        currentSong = song;
        events = song.events;
        
        display.onTitle(currentSong.info.title);
        display.onComposer(currentSong.info.composer);
        display.onNotes(currentSong.info.notes);
        
        // Duration is the time of the last event, reported in whole seconds; a song without events
        // reports 0.
        int duration = events.isEmpty() ? 0 : ((NoteEvent)events.get(events.size() - 1)).time;
        
        display.onDuration(duration / 1000);
        
        eventIndex = 0;
        
        output.onSustain(0);
        
        if (timer != null) {
            timer.requestStop();
        }
        timer = new WorkerThread(this);
        timer.start();
        timer.setTask(this);
        
        stopped = false;
        
        // Event times are measured from this moment, so the song's clock starts when it is
        // started.
        startTime = SystemClock.elapsedRealtime();
        lastElapsed = startTime;
    }
    
    /** Adds the given song to this instance's pending queue. */
    public synchronized void addSong(TrackData song) {
        if (debug) {
            String message = "adding song: " + song.info.composer;
        }
        pendingSongs.add(song);
    }
    
    /** Returns whether this instance has another MIDI event available. */
    public synchronized boolean hasNextEvent() { return eventIndex < events.size(); }
    
    /** Instructs this instance to stop after the current song is completed playing. */
    public synchronized void stopAfterCurrent() {
        stopAfterSong = true;
    }
    
    
    /** Randomizes the order of queued songs and loops. */
    public synchronized void shuffle() {
        shuffleIndex = 0;
        shuffledSongs.clear();
        
        // Songs added after this call join the play order only when shuffle() runs again.
        List remaining = new ArrayList(pendingSongs);
        
        while (!remaining.isEmpty()) {
            int i = (int) (Math.random() * remaining.size()) % remaining.size();
            shuffledSongs.add((TrackData)remaining.remove(i));
        }
        
        if (debug) {
            for (int i = 0; i < shuffledSongs.size(); i++) {
                String message = "Song " + (i + 1) + ": " + ((TrackData)shuffledSongs.get(i)).info.title + ", " + ((TrackData)shuffledSongs.get(i)).info.composer;
            }
        }
    }
    
    /** Updates this instance with the next queued song. */
    public synchronized void playNext() {
        // Does nothing until shuffle() has built an order. Example: with 3 songs and shuffleIndex
        // 2, the song at position 2 starts and the index wraps from 3 to 0.
        if (shuffledSongs.isEmpty()) return;
        startSong((TrackData)shuffledSongs.get(shuffleIndex++));
        shuffleIndex = shuffleIndex % shuffledSongs.size();
    }
    
    /** Stops playback of the current song and resets all resources. */
    public synchronized void stop() {
        output.onReset();
        // Moving eventIndex to the end makes hasNextEvent() false.
        eventIndex = events.size();
        display.onComplete();
        stopped = true;
        
        if (timer != null) {
            timer.requestStop();
            timer = null;
        }
        
        if (listener != null) {
            PlaybackStateListener current = listener;
            PlaybackState state = PlaybackState.Stopped;
        }
    }
    
    /** Pauses playback of the current song. */
    public synchronized void pause() {
        paused = true;
        pauseTime = SystemClock.elapsedRealtime();
        
        if (timer != null) {
            timer.requestStop();
            timer = null;
        }
        
        if (listener != null) {
            PlaybackStateListener current = listener;
            PlaybackState state = PlaybackState.Paused;
        }
    }
    
    /** Resumes playback of the current song. */
    public synchronized void resume() {
        paused = false;
        if (timer != null) timer.requestStop();
        // Example: paused at 10,000 ms and resumed at 13,000 ms moves startTime forward 3,000, so
        // elapsed leaves out the pause.
        startTime += (SystemClock.elapsedRealtime() - pauseTime);
        
        timer = new WorkerThread(this);
        timer.start();
        timer.setTask(this);
    }
    
    /** Restarts this instance by playing the next queued song. */
    public synchronized void reset() {
        stop();
        // If shuffle() has not built an order, playback stays stopped.
        playNext();
    }
    
    /** Dispatches all MIDI events that are due and reschedules the timer. */
    @Override
    public synchronized void run() {
        if (paused || stopped) return;
        
        // elapsed is read once per call, so every event due at that moment goes out in this pass.
        elapsed = SystemClock.elapsedRealtime() - startTime;
        int count = events.size();
        boolean running = true;
        NoteEvent note;
        
        while (running) {
            
            if (eventIndex < count) {
                
                // Progress is reported when the whole second changes. Example: lastElapsed 1,999
                // and elapsed 2,003 give seconds 1 and 2, so the display gets 2.
                int second = (int)elapsed / 1000;
                int lastSecond = (int)lastElapsed / 1000;
                
                if (second != lastSecond) display.onProgressChanged(second);
                
                note = (NoteEvent)events.get(eventIndex);
                
                if (note.time <= elapsed) {
                    
                    if (debug) {
                        int deltaTicks = (int)(SystemClock.elapsedRealtime() - startTime);
                        int deltaMillis = note.time;
                        int err = Math.abs(deltaTicks - deltaMillis);
                        errorStats.add(err);
                        if (eventIndex % 100 == 0) {
                            String message = "Max error: " + errorStats.getMax() +
                                    " Mean error: " + errorStats.getMean() +
                                    " RMS error: " + errorStats.getStdDeviation();
                        }
                    }
                    
                    switch (note.action) {
                    case Play:
                        output.onNoteOn(note.key, note.velocity); break;
                    case Release:
                        output.onNoteOff(note.key); break;
                    case Sustain:
                        output.onSustain(note.velocity); break;
                    default:
                        break;
                    }
                    
                    eventIndex++;
                } else {
                    // The first event not yet due ends the pass and hands this runnable back to
                    // the worker for a later call.
                    if (timer != null) {
                        timer.setTask(this);
                    }
                    running = false;
                }
                
            } else {
                running = false;
                
                // With stopAfterCurrent() set, a finished song is followed by the pause song and a
                // finished pause song by the next queued song; otherwise playback stops.
                if (stopAfterSong) {
                    
                    if (events == pauseSong.events) {
                        playNext();
                    } else {
                        startSong(pauseSong);
                    }
                    
                } else {
                    stop();
                }
                
            }
        }
        
        lastElapsed = elapsed;
    }
    
}
