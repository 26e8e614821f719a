/*
 * Converts a single-track, format 0 MIDI file into a time-sorted list of play, release and sustain
 * events, and orders events by time. buildEvents adds each MIDI event's tick delta to a running
 * time and emits NoteEvents. It then sorts them, moves some releases earlier and sorts again. Any
 * other file yields an empty list.
 */
package com.a.playback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NoteEvent implements Comparable {
	public NoteAction action = NoteAction.Pause;
	public int time = 3000;
	public int key = 0;
	public int velocity = 0;

	public NoteEvent() {
	}

    private NoteEvent(NoteAction action, int time, int key, int velocity) {
        this.action = action;
        this.time = time;
        this.key = key;
        this.velocity = velocity;
    }

    /**
     * Divides ms by 1000 and then by quarterNoteDuration; 500000 with 480 ticks per quarter gives
     * about 1.0417, the amount added per tick.
     */
    private static double toSeconds(int ms, int quarterNoteDuration) {
        return ((ms / 1000.0d) / quarterNoteDuration);
    }

    private static NoteEvent findPlayingNote(List events, int key) {
		for(Object obj : events){
			NoteEvent event = (NoteEvent)obj;
			if (event.action == NoteAction.Play && event.key == key) {
				return event;
			}
		}
		return null;
	}
	
	public static List buildEvents(MidiFile midiFile) {
		List events = new ArrayList();
		
		if (midiFile.getHeader().format == 0 && midiFile.getTracks().size() == 1) {
			List eventList1 = ((Track)midiFile.getTracks().get(0)).events;
			// Time starts at 100 rather than 0. With the step above, an event 480 ticks after the
			// start lands at 600.
			double d = 100.0D;
			double quarterNoteDuration = toSeconds(500000, midiFile.getHeader().ticksPerQuarter);
			
			for(Object _event : eventList1){
				MidiEvent event = (MidiEvent)_event;
				// event.tick is added, not assigned, so it acts as a delta from the previous
				// event. A SetTempo changes the step only for events after it.
				d += event.tick * quarterNoteDuration;
				
				switch (event.type){
					case NoteOn: {
						NoteOnEvent noteOnEvent = (NoteOnEvent)event;
						// Subtracting 21 maps MIDI note 21 to key 0 and note 108 to key 87; a
						// note-on with velocity 0 becomes a Release.
						NoteEvent noteEvent = new NoteEvent(NoteAction.Play, (int)d, noteOnEvent.note - 21, noteOnEvent.velocity);
						if (noteOnEvent.velocity == 0) {
							noteEvent.action = NoteAction.Release;
						}
						events.add(noteEvent);
						break;
					}
						
					case NoteOff: {
						NoteOffEvent noteOffEvent = (NoteOffEvent)event;
						NoteEvent noteEvent = new NoteEvent(NoteAction.Release, (int)d, noteOffEvent.note - 21, noteOffEvent.velocity);
						events.add(noteEvent);
						break;
					}
						
					case SetTempo: {
						TempoEvent tempo = (TempoEvent)event;						
						quarterNoteDuration = toSeconds(tempo.tempo, midiFile.getHeader().ticksPerQuarter);						
						break;
					}
						
					case Controller: {
						ControllerEvent controllerEvent = (ControllerEvent)event;
						if (controllerEvent.controller == ControllerType.Damperpedal) {
							// Only the damper pedal yields an event, with key 0 and the controller
							// value carried in velocity.
							events.add(new NoteEvent(NoteAction.Sustain, (int)d, 0, controllerEvent.value));
						}
						break;
					}					
					
					default:
						break;
				}
				
			}
			
			Collections.sort(events);
			List group = new ArrayList();
			
			// Events closer than 10 ms form a group; releases of keys struck again in the group come 30 ms earlier
			for(Object _event : events){
				NoteEvent noteEvent = (NoteEvent)_event;
				if (group.isEmpty()) {
					group.add(noteEvent);
				} else if (noteEvent.time - ((NoteEvent)group.get(group.size() - 1)).time < 10) {
					group.add(noteEvent);
				} else {			
					for(Object _member : group){
						NoteEvent member = (NoteEvent)_member;						
						if (member.action == NoteAction.Release && findPlayingNote(group, member.key) != null) {
							// Example: a release of key 40 at 1000 and a play of key 40 at 1004 in
							// one group move the release to 970, ahead of the new strike.
							member.time -= 30;
						}						
					}
					group.clear();
					group.add(noteEvent);
				}
			}
			// Re-sorting puts moved releases before the events they now precede; Collections.sort
			// is stable, so equal times keep their order.
			Collections.sort(events);
		}	
		
		return events;
	}

    @Override
	public final int compareTo(Object other) {
		return this.time - ((NoteEvent)other).time;
	}
}
