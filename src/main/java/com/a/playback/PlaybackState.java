/*
 * Two playback states, paused or stopped, with no other members.
 */
package com.a.playback;

public enum PlaybackState {
	Paused, Stopped;
}
