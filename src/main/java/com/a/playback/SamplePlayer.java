/*
 * Plays one audio sample asset at a time on its own thread. play records a request and wakes the
 * thread, which waits until 50 ms after the request, opens a streaming AudioTrack and writes the
 * asset's bytes until they run out or halt asks it to stop. state is 0 when idle, 1 while setting
 * up and 2 while streaming, and it is shared with callers along with the two request flags.
 * volumeLock makes volume changes, halts and the final release take turns.
 */
package com.a.playback;

import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

final class SamplePlayer extends Thread {
    private int assetIndex;
    final SoundPlayer source;
    private int slot;
    private AtomicBoolean startRequested = new AtomicBoolean(false);
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private AtomicInteger state = new AtomicInteger(0);
    private float volume = 0;
    private AudioTrack track = null;
    private final int bufferSize;
    private byte[] buffer;
    private long requestTime;
    private long startClock;
    private long elapsed;
    private long playStart;
    private long firstWriteTime;
    private long endTime;
    private Object signal;
    private Object volumeLock;
    public SamplePlayer(SoundPlayer owner, int slot) {
        volumeLock = new Object();
        source = owner;
        // Twice the minimum buffer for 16-bit stereo; used both as the AudioTrack buffer size and
        // as the size of each read.
        bufferSize = AudioTrack.getMinBufferSize(owner.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        buffer = null;

        requestTime = 0;
        startClock = 0;
        elapsed = 0;

        playStart = 0;
        firstWriteTime = 0;
        endTime = 0;
        signal = null;

        buffer = new byte[bufferSize];
        signal = new Object();

        this.slot = slot;
    }

    /**
     * Updates the live track only while state is not 0; when idle the value is just stored, since
     * the last track may already be released.
     */
    public final void setVolume (float v) {
        synchronized (volumeLock) {
            volume = v;
            if (state.get() != 0) {
                if (track != null) {
                    track.setStereoVolume(v, v);
                }
            }
        }
    }

    /**
     * A call made while a sound is still streaming is taken up after that sound ends or halts,
     * using the asset index and time of this call.
     */
    public final void play (int k, float v) {
        synchronized (volumeLock) {

            assetIndex = k;
            volume = v;
            startRequested.set(true);
            requestTime = SystemClock.elapsedRealtime();
            synchronized (signal) {
                signal.notify();
            }
        }
    }
    public final boolean isActive()
    {
        return state.get() != 0 || startRequested.get();
    }


    public final void halt() {
        synchronized (volumeLock) {
            // The track is stopped directly only in state 2, because in state 1 it may not exist
            // yet.
            if (state.get() == 2) {
                if (track != null) {
                    track.stop();
                }
            }
            // The flag is set only for an active player, so a stale flag cannot cancel a later
            // sound; a request that is still pending gets set up and then stops at its first read.
            if (isActive()) {

                // Request stop post event in progress
                stopRequested.set(true);
            }
        }
    }

    @Override public final void run()  {

        while(true) {
            // Wait for the next sound to be played
            if (!startRequested.get()) {
                synchronized (signal) {
                    try {
                        // Checked again under the lock, since play may have set the flag and
                        // notified between the first check and here.
                        if (!startRequested.get()) signal.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Set the stage for a new event to be played
            state.set(1);
            // State goes to 1 before the flag is cleared, so isActive never reads false in
            // between.
            startRequested.set(false);
            InputStream inputStream = null;

            //////////////////////////////////////////////////////////////////////
            // Process events
            try {

                startClock = requestTime;
                elapsed = SystemClock.elapsedRealtime() - startClock;

                // Wait until at least 50ms have passed since the request
                if (elapsed < 50) {
                    // Example: a request at time 1000 seen at 1020 sleeps 30 ms, so each sound
                    // starts 50 ms after play.
                    Thread.sleep(50 - elapsed);
                }

                elapsed = SystemClock.elapsedRealtime() - startClock;

                // Create audio track
                track = new AudioTrack(AudioManager.STREAM_MUSIC, source.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

                playStart = SystemClock.elapsedRealtime();
                track.play();
                track.setStereoVolume(volume, volume);

                String path = source.keyFiles.get(assetIndex);

                // Set target playback rate
                int rate = source.keyRates.get(assetIndex);

                // Open the sample asset
                AssetManager playAssets = source.context.getAssets();
                // Sets the track's sample rate in Hz from keyRates, so a rate other than
                // sampleRate changes the pitch and speed.
                track.setPlaybackRate(rate);
                inputStream = playAssets.open(path);

                // Skip the first 80 bytes (file header)
                inputStream.read(buffer, 0, 80);

                // Signal that we're done setting up
                state.set(2);


                //////////////////////////////////////////////////////
                // feed stream
                int len = 0;
                do {
                    len = inputStream.read(buffer, 0, bufferSize);
                    // Checked after each read and before writing, so a halt ends the sound within
                    // one buffer.
                    if (stopRequested.get()) {
                        break;
                    }
                    if (len < 0) {
                        break;
                    }
                    // In streaming mode this write blocks until the track accepts the data, which
                    // paces the loop to playback.
                    track.write(buffer, 0, len);

                    // Record time of first write
                    if (firstWriteTime == 0) {
                        firstWriteTime = SystemClock.elapsedRealtime();
                    }
                }
                while (true);
                endTime = SystemClock.elapsedRealtime();
            }
            catch (Exception exception) {
                // Errors such as a missing asset or an interrupted sleep are printed, and the
                // thread goes back to waiting.
                exception.printStackTrace();
            }
            finally {
                if (track != null) {
                    // Held so that setVolume and halt never touch the track while it is being
                    // stopped and released; state 0 then keeps them off it.
                    synchronized (volumeLock) {
                        state.set(0);
                        stopRequested.set(false);
                        try {
                            track.stop();
                            track.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    firstWriteTime = 0;
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
