/*
 * Mutable per-voice record that MidiSynth reads and writes under its lock.
 */
package com.a.playback;

final class Voice {
	public int note;
	public int velocity;
	public boolean released;
	public int soundId;
	final MidiSynth owner;
	
	Voice(MidiSynth midiSynth){
		this.owner = midiSynth;
	}
}
