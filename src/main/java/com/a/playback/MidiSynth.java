/*
 * Turns note-on, key-release and sustain calls into sounds on a SoundPlayer and fades released
 * notes over time. noteOn takes the next of 26 voices in turn, starts a sound and records its id,
 * while releaseKey only flags the matching voices. The timer started with period 60 is given this
 * TickListener. onTick lowers each flagged voice's velocity through velocityCurve and sends the
 * new volume to the player. It does nothing while sustainLevel is nonzero or after shutdown, and
 * resume undoes shutdown.
 */
package com.a.playback;

import android.content.Context;

import com.a.timer.TickListener;
import com.a.timer.TimerTaskAdapter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MidiSynth implements TickListener {
	private AtomicBoolean stopped = new AtomicBoolean(false);

	private Context context;
	private SoundPlayer soundPlayer;
	private Timer timer = null;
	private TimerTask timerTask = null;
	private Voice[] voices = new Voice[26];
	private int nextVoice = 0;
	private int[] velocityCurve = new int[128];
	private int sustainLevel = 0;
	
	public MidiSynth(Context context){
		this.context = context;
		this.soundPlayer = new SoundPlayer(this.context);
		
		for(int i = 0; i < this.voices.length; i++){
			this.voices[i] = new Voice(this);
		}
		
		// Decay table: each tick a released voice's velocity drops to velocityCurve[velocity]
		this.velocityCurve[0] = 0; 
		for(int i = 1; i < 15; i++) {
			this.velocityCurve[i] = (i - 1);
		}
		// Starting at 10 overwrites entries 10 to 14, so from 10 up each entry is i minus its
		// integer square root: 10 gives 7, 100 gives 90 and 127 gives 116.
		for(int i = 10; i < 128; i++) {
			this.velocityCurve[i] = (i - (int)Math.sqrt(i));
			if (this.velocityCurve[i] < 0) {
				this.velocityCurve[i] = 0;
			}
		}
		
		scheduleTimer(60);
	}

    private void scheduleTimer(int period) {
		if (this.timer != null) {
			this.timer.cancel();
		}
		
		// A TimerTask cannot be scheduled twice, so each call builds a new one. A period of zero
		// or less, as shutdown passes, only cancels the timer.
		this.timerTask = new TimerTaskAdapter(this);
		if (period > 0) {
			this.timer = new Timer();
			this.timer.schedule(this.timerTask, period, period);
		}
	}

    public final synchronized void allNotesOff() {
		this.sustainLevel = 0;
		for(int i = 0; i < this.voices.length; i++) {
			this.soundPlayer.stopNote(this.voices[i].soundId);
		}
	}

    public final synchronized void releaseKey(int note) {
		for(int i = 0; i < this.voices.length; i++) {
			if (this.voices[i].note == note) {
				this.voices[i].released = true;
			}
		}
	}

    public final synchronized void noteOn(int note, int velocity) {
		if (!this.stopped.get()) {
			Voice voice = this.voices[this.nextVoice++];
			this.nextVoice %= this.voices.length;
			// Velocity 0..127 maps to volume 0..1, so 64 gives about 0.504.
			int soundId = this.soundPlayer.playNote(note, velocity / 127.0F);
			voice.note = note;
			voice.soundId = soundId;
			voice.velocity = velocity;
			voice.released = false; 
		}
	}

    public final synchronized void shutdown() {
		this.stopped.set(true);
		scheduleTimer(-1);
		allNotesOff();
	}

    public final synchronized void setSustain(int level) {
		this.sustainLevel = level;
	}

    public final synchronized void resume() {
		this.stopped.set(false);
		scheduleTimer(60);
	}

    public final synchronized void reset() {
		
	}

    @Override
	public final synchronized void onTick() {
		if (this.sustainLevel == 0 && !this.stopped.get()) {
			for(int i = 0; i < this.voices.length; i++) {
				Voice voice = this.voices[i];
				if (voice.released && voice.velocity > 0) {
					voice.velocity = this.velocityCurve[voice.velocity];
					this.soundPlayer.setNoteVelocity(voice.soundId, voice.velocity / 127.0F);
				}
			}
		}
	}
}
