/*
 * Plays piano samples on 16 slots, each with its own SamplePlayer started at construction, and
 * addresses sounds by ids that rise with each note. playNote uses the first idle slot. When all
 * slots are busy, it halts the slot with the smallest id and reuses it. stopNote and
 * setNoteVelocity act on the slot now holding an id, so an id whose slot was reused reaches
 * nothing. keyFiles and keyRates give each key a sample file name and a playback rate.
 */
package com.a.playback;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
	private int nextSoundId = 0;
	private int voiceCount;
	
	Map<Integer, String> keyFiles = new HashMap<Integer, String>();
	Map<Integer, Integer> keyRates = new HashMap<Integer, Integer>();

	Context context = null;
	private PlayerSlot[] voices = null;
	int sampleRate;
	
	public SoundPlayer(Context context){
		this.context = context;
		this.voiceCount = 16;
		this.voices = new PlayerSlot[this.voiceCount];
		
		this.sampleRate = 22050;
		
		// One sample per five keys: the keys around each sampled key replay it at a pitch-scaled rate
		for (int i = 2; i < 88; i+=5){
			for (int j = -2; j <= 2; j++){
				int n = j + i;
				// The 440 cancels in the ratio, so the rate is 22050 * 2^((n - i) / 12): two keys
				// above the sample gives 24750, two below gives 19644, and the sampled key itself
				// gives 22050.
				double baseFrequency = Math.pow(2.0D, (i + 1 - 49) / 12.0D) * 440.0D;
				double keyFrequency = Math.pow(2.0D, (n + 1 - 49) / 12.0D) * 440.0D;
				this.keyRates.put(n, (int)(this.sampleRate / baseFrequency * keyFrequency));
				// Names count the sampled key from 1, so i = 2 gives key_03.wav and i = 87 gives
				// key_88.wav; keys 0 to 89 get entries.
				this.keyFiles.put(n, "key_" + String.format("%02d", Integer.valueOf(i + 1)) + ".wav");
			}
		}
		
		for (int i = 0; i < this.voiceCount; i++) {
			this.voices[i] = new PlayerSlot(this);
			this.voices[i].soundId = 0;
			this.voices[i].player = new SamplePlayer(this, i);
			this.voices[i].player.setPriority(10);
			this.voices[i].player.start();
		}
	}

    public final synchronized int playNote(int note, float volume) {
		// oldestId covers only the slots scanned before an idle one is found. The second loop runs
		// only after every slot was scanned, so there it is the minimum over all of them.
		int oldestId = Integer.MAX_VALUE;
		for(int i = 0; i < this.voiceCount; i++) {
			oldestId = Math.min(oldestId, this.voices[i].soundId);
			if (!this.voices[i].player.isActive()) {
				this.voices[i].player.play(note, volume);
				this.voices[i].soundId = this.nextSoundId;
				this.nextSoundId += 1;
				return this.voices[i].soundId;
			}
		}
		
		for(int i = 0; i < this.voiceCount; i++) {
			if (this.voices[i].soundId == oldestId) {
				this.voices[i].player.halt();
				this.voices[i].player.play(note, volume);
				this.voices[i].soundId = this.nextSoundId;
				this.nextSoundId += 1;
				return this.voices[i].soundId;
			}
		}
		
		return -1;
	}

    public final synchronized void stopNote(int soundId) {
		for(int i = 0; i < this.voiceCount; i++) {
			if (this.voices[i].soundId == soundId) {
				this.voices[i].player.halt();
				break;
			}
		}
	}

    public final synchronized void setNoteVelocity(int soundId, float volume) {
		for(int i = 0; i < this.voiceCount; i++) {
			if (this.voices[i].soundId == soundId) {
				this.voices[i].player.setVolume(volume);
				break;
			}
		}
	}
}
