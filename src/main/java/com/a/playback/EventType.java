package com.a.playback;

/*
    8.  Note off                Note Value, Velocity

    9.  Note on                 Note Value, Velocity
    10. Note aftertouch         AfterTouch, New Pressure
    11. Controller              Controller Number, New Number Value
    12. Program Change          Program Value
    13. Channel Aftertouch      Aftertouch Value
    14. Pitch Wheel             Pitch Wheel Value
    15. System Message
*/

/**
 * Type for midi events
 */
public enum EventType {
    Undefined, // 0
    NoteOff, //1
    NoteOn,
    NoteAftertouch,
    Controller,
    ProgramChange,
    ChannelAftertouch,
    PitchBend,
    SetTempo, //8
    EndOfTrack //9
}
