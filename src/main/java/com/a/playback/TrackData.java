package com.a.playback;

import java.util.ArrayList;
import java.util.List;

/**
 * An event list paired with its settings. The no-arg form starts with an empty list and new
 * settings.
 */
public final class TrackData {
	public List events = new ArrayList();
	public SongInfo settings = new SongInfo();
	
	public TrackData(){
		super();
	}

    public TrackData(List events, SongInfo settings) {
		this.events = events;
		this.settings = settings;
	}
}
