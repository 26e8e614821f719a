/*
 * Kinds of timed note event that NoteEvent builds or defaults to.
 */
package com.a.playback;

public enum NoteAction {
	Play, Release, Pause, Sustain;
}
