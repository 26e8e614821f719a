package com.a.playback;

import java.util.ArrayList;
import java.util.List;

/**
 * An event list paired with its song info. The no-arg form starts with an empty list and new
 * info.
 */
public final class TrackData {
	public List events = new ArrayList();
	public SongInfo info = new SongInfo();
	
	public TrackData(){
		super();
	}

    public TrackData(List events, SongInfo info) {
		this.events = events;
		this.info = info;
	}
}
