/*
 * Reads standard MIDI file bytes into a header and a list of tracks of delta-timed events, can
 * merge the tracks of a multi-track file into one time-ordered track, and can build a synthetic
 * demo song. parse walks the header chunk and then each track event by event, turning channel
 * messages into typed events and keeping other messages as untyped events so their deltas still
 * count. mergeTracks converts each parsed delta to an absolute time and splices a copy into one
 * list. Instances come only from these static methods, since the constructor is private.
 */
package com.a.playback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MidiFile {

    private MidiHeader header = new MidiHeader(this);

    public final MidiHeader getHeader() {
        return header;
    }

    /**
     * getTracks returns this list itself, so callers see and can change it.
     */
    private List tracks = new ArrayList();

    public final List getTracks() {
        return tracks;
    }

    private MidiFile() {
    }

    /**
     * Merge all tracks into one track, if midi type is types 1 or 2
     * @param mFile source file
     * @return merged file
     */
    public static MidiFile mergeTracks(MidiFile mFile) {

        // Format 0 already has a single track, so the same instance is returned, not a copy.
        if (mFile.header.format == 0) {
            return mFile;
        }

        MidiFile merged;

        // Merged copies in time order; each tick field holds the delta from the event before it in
        // this list.
        List samples = new ArrayList();

        for (Iterator trackIterator = mFile.tracks.iterator(); trackIterator.hasNext();) {

            Track track = (Track) trackIterator.next();

            int ticks = 0;
            Iterator eventIterator = track.events.iterator();

            while (eventIterator.hasNext()) {

                MidiEvent sample = (MidiEvent) eventIterator.next();
                ticks += sample.tick;
                // End-of-track markers are dropped, though their delta still adds to ticks; one
                // fresh marker is appended after all tracks.
                if (sample.type != EventType.EndOfTrack) {

                    // Only copies are inserted and only copies get their deltas changed, so the
                    // source tracks stay as parsed.
                    MidiEvent subSample = sample.copy();

                    int pos = samples.size();
                    int subTick = 0;
                    int insertAt = pos;

                    // Insert after all events at or before the same absolute time, adjusting deltas
                    for (int i = 0; i < pos; ++i) {

                        insertAt = i + 1;
                        MidiEvent target = (MidiEvent) samples.get(i);
                        subTick += target.tick;
                        // An equal absolute time does not stop the scan, so a new event goes after
                        // events already at that time and earlier tracks keep precedence.
                        if (ticks == subTick) {
                            subSample.tick = 0;
                        }

                        // Example: merged deltas 0,10,20 (times 0,10,30) and ticks 15; at i=2
                        // subTick is 30, so the copy gets 15-10=5, the target gets 30-15=15 and
                        // the list becomes 0,10,5,15.
                        if (ticks < subTick) {
                            insertAt = i;
                            subSample.tick = ticks - (subTick - target.tick);
                            target.tick = subTick - ticks;
                            break;
                        }
                    }
                    // Appended after every merged event, so its delta counts from the last one.
                    if (insertAt == pos) {
                        // Example: last merged time 30 and ticks 42 give a delta of 12; on an
                        // empty list subTick is 0, so the delta is the absolute time.
                        subSample.tick = ticks - subTick;
                    }
                    samples.add(insertAt, subSample);
                }
            }
        }

        EndOfTrackEvent endOfTrack = new EndOfTrackEvent(mFile);
        samples.add(endOfTrack);
        merged = new MidiFile();
        merged.tracks = new ArrayList();
        // Header values are copied so the source header is unchanged; only the format is switched
        // to 0.
        merged.header = mFile.header.copy();
        merged.header.format = 0;

        Track merge = new Track(merged);
        merge.events = samples;
        merged.tracks.add(merge);

        return merged;
    }

    /**
     * Returns a new MidiFile filled from data, or throws MidiParseException on a bad header tag or
     * length byte, a bad track tag, running status with no earlier event, or data that ends early.
     */
    public static MidiFile parse(byte[] data) throws MidiParseException {
        MidiFile midiFile = new MidiFile();

        int p = 0;

        // Any read past the end of data raises ArrayIndexOutOfBoundsException, which the catch
        // below turns into MidiParseException; this covers truncated input, including a track with
        // no end-of-track event.
        try {
            // Byte 7 is the low byte of the header chunk length, which must be 6; an array shorter
            // than 8 bytes makes this read throw, and the catch handles it.
            if (!hasTag(data, 0, "MThd") || data[7] != 6) {
                throw new MidiParseException(midiFile, "Invalid data");
            }

            // readShort returns a signed short, so a track count of 0x8000 or more becomes
            // negative and the track loop runs zero times.
            midiFile.header.format = readShort(data, 8);
            midiFile.header.trackCount = readShort(data, 10);
            short div = readShort(data, 12);
            // Bit 15 selects the division kind. Example: 0x01E0 has it clear and gives 480 ticks
            // per quarter.
            if ((0x8000 & div) == 0) {
                midiFile.header.timeDivisionType = TimeDivisionType.TicksPerQuarter;
                midiFile.header.ticksPerQuarter = 32767 & div;
            } else {
                // In this mode the low 8 bits go to ticksPerQuarter, and bits 8 to 14 are stored
                // in ticksPerFrame masked but not shifted down.
                midiFile.header.timeDivisionType = TimeDivisionType.FramesPerSecond;
                midiFile.header.ticksPerQuarter = 255 & div;
                midiFile.header.ticksPerFrame = 32512 & div;
            }

            // Track chunks start right after the 14-byte header, which relies on the length byte
            // checked above being 6.
            p = 14;

            for (int trackIndex = 0; trackIndex < midiFile.header.trackCount; ++trackIndex) {

                Track track = new Track(midiFile);

                if (!hasTag(data, p, "MTrk")) {
                    throw new MidiParseException(midiFile, "Invalid data");
                }

                // Skips the tag and the 4-byte chunk length without reading it; the track ends at
                // its end-of-track event instead.
                p += 8;

                do {
                    int delta = readVarLength(data, p);
                    p += readVarLengthSize(data, p);
                    MidiEvent event = new MidiEvent(midiFile);
                    event.tick = delta;
                    int status = data[p] & 255;


                    // A value below 128 is data under running status; p stays on it, so it is read
                    // below as the first data byte.
                    if (status < 128) {

                        if (track.events.isEmpty()) {
                            throw new MidiParseException(midiFile, "Invalid Data");
                        }

                        // Running status: reuse the previous event's status
                        status = ((MidiEvent) track.events.get(track.events.size() - 1)).status;
                    }
                    else {
                        ++p;
                    }

                    // Reused: it first holds the meta type byte, then the tempo value, and for
                    // channel messages the channel number.
                    int channel;
                    if (status == 255) {
                        channel = data[p++] & 255;

                        int len = readVarLength(data, p);
                        p += readVarLengthSize(data, p);

                        // Meta type 47 ends the track; continue jumps to the loop test, which sees
                        // this marker last and leaves the loop, and its payload is not skipped.
                        if (channel == 47) {

                            EndOfTrackEvent endOfTrack = new EndOfTrackEvent(midiFile);
                            endOfTrack.tick = delta;
                            track.events.add(endOfTrack);
                            continue;
                        }

                        // Meta type 81 is read as three big-endian bytes, for example 07 A1 20
                        // gives 500000; p advances by exactly 3 here instead of by len.
                        if (channel == 81) {
                            channel = (data[p] & 255) << 16 | (data[p + 1] & 255) << 8 | data[p + 2] & 255;
                            p += 3;
                            TempoEvent tempo = new TempoEvent(midiFile, channel);
                            tempo.tick = delta;
                            event = tempo;
                        }
                        else {
                            // Other meta types are skipped, but the plain Undefined event still
                            // goes into the track so its delta keeps later timing right.
                            p += len;
                        }
                    }
                    else if (status >= 240) {
                        // System messages from 240 to 254 are skipped by their variable-length
                        // size and are also kept as Undefined events.
                        int length = readVarLength(data, p);
                        p += readVarLengthSize(data, p);
                        p += length;
                    }
                    else {

                        // The low nibble is the channel and the high nibble the message kind; for
                        // example status 0x93 is a note on for channel 3.
                        channel = status & 15;
                        int firstData = data[p++] & 255;

                        MidiEvent channelEvent;

                        // Kinds 8 to 11 and 14 read a second data byte; 12 and 13 use only the
                        // first.
                        switch ((status & 240) >> 4) {

                            case 8 :
                                channelEvent = new NoteOffEvent(midiFile, firstData, data[p++] & 255);
                                break;

                            case 9 :
                                channelEvent = new NoteOnEvent(midiFile, firstData, data[p++] & 255);
                                break;

                            case 10 :
                                channelEvent = new NoteAftertouchEvent(midiFile, firstData, data[p++] & 255);
                                break;

                            case 11 :
                                ControllerType controller = ControllerType.Undefined;
                                switch (firstData) {
                                    case 0 :
                                        controller = ControllerType.BankSelect;
                                        break;
                                    case 1 :
                                        controller = ControllerType.Modulation;
                                        break;
                                    case 2 :
                                        controller = ControllerType.BreathController;
                                        break;
                                    case 4 :
                                        controller = ControllerType.FootController;
                                        break;
                                    case 5 :
                                        controller = ControllerType.PortamentoTime;
                                        break;
                                    case 6 :
                                        controller = ControllerType.DataEntry;
                                        break;
                                    case 7 :
                                        controller = ControllerType.MainVolume;
                                        break;
                                    case 8 :
                                        controller = ControllerType.Balance;
                                        break;
                                    case 10 :
                                        controller = ControllerType.Pan;
                                        break;
                                    case 11 :
                                        controller = ControllerType.ExpressionController;
                                        break;
                                    case 12 :
                                        controller = ControllerType.EffectControl1;
                                        break;
                                    case 13 :
                                        controller = ControllerType.EffectControl2;
                                        break;
                                    case 64 :
                                        controller = ControllerType.Damperpedal;
                                        break;
                                    case 65 :
                                        controller = ControllerType.Portamento;
                                        break;
                                    case 66 :
                                        controller = ControllerType.Sostenuto;
                                        break;
                                    case 67 :
                                        controller = ControllerType.SoftPedal;
                                        break;
                                    case 68 :
                                        controller = ControllerType.LegatoFootswitch;
                                        break;
                                    case 69 :
                                        controller = ControllerType.Hold2;
                                        break;
                                    case 70 :
                                        controller = ControllerType.SoundController1;
                                        break;
                                    case 71 :
                                        controller = ControllerType.SoundController2;
                                        break;
                                    case 72 :
                                        controller = ControllerType.SoundController3;
                                        break;
                                    case 73 :
                                        controller = ControllerType.SoundController4;
                                        break;
                                    case 84 :
                                        controller = ControllerType.PortamentoControl;
                                        break;
                                    case 91 :
                                        controller = ControllerType.Effects1Depth;
                                        break;
                                    case 92 :
                                        controller = ControllerType.Effects2Depth;
                                        break;
                                    case 93 :
                                        controller = ControllerType.Effects3Depth;
                                        break;
                                    case 94 :
                                        controller = ControllerType.Effects4Depth;
                                        break;
                                    case 95 :
                                        controller = ControllerType.Effects5Depth;
                                        break;
                                    case 96 :
                                        controller = ControllerType.DataIncrement;
                                        break;
                                    case 97 :
                                        controller = ControllerType.DataDecrement;
                                        break;
                                    case 98 :
                                        controller = ControllerType.NonRegisteredParameterNumberLSB;
                                        break;
                                    case 99 :
                                        controller = ControllerType.NonRegisteredParameterNumberMSB;
                                        break;
                                    case 100 :
                                        controller = ControllerType.RegisteredParameterNumberLSB;
                                        break;
                                    case 101 :
                                        controller = ControllerType.RegisteredParameterNumberMSB;
                                }

                                channelEvent = new ControllerEvent(midiFile, controller, data[p++] & 255);
                                break;

                            case 12 :
                                channelEvent = new ProgramChangeEvent(midiFile, firstData);
                                break;

                            case 13 :
                                channelEvent = new ChannelAftertouchEvent(midiFile, firstData);
                                break;

                            case 14 :
                                // First data byte is the low part, second byte shifted by 7.
                                // Example: 00 40 gives 8192.
                                channelEvent = new PitchBendEvent(midiFile, firstData | (data[p++] & 255) << 7);
                                break;

                            // Reached only when running status copied a status below 128;
                            // non-channel events never set status, so theirs is 0.
                            default :
                                channelEvent = event;
                                break;
                        }

                        channelEvent.status = status;
                        channelEvent.tick = delta;
                        channelEvent.channel = channel;

                        event = channelEvent;
                    }

                    track.events.add(event);
                }
                while (track.events.isEmpty() || ((MidiEvent) track.events.get(track.events.size() - 1)).type != EventType.EndOfTrack);

                midiFile.tracks.add(track);
            }

            return midiFile;

        } catch (ArrayIndexOutOfBoundsException e) {

            throw new MidiParseException(midiFile, "Invalid data");
        }
    }

    /**
     * Big-endian 16-bit read; for example bytes 00 02 give 2, and values from 0x8000 come back
     * negative.
     */
    private static short readShort(byte[] data, int offset) {
        return (short) (((data[offset] & 255) << 8) | (data[offset + 1] & 255));
    }

    /**
     * True only when tag.length bytes remain from index and each one matches the tag's character;
     * returns false instead of throwing when data is too short.
     */
    private static boolean hasTag(byte[] data, int index, String tag) {
        if (data.length >= tag.length() + index) {
            for (int i = 0; i < tag.length(); ++i) {
                if (tag.charAt(i) != data[index + i]) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts the bytes with the high bit set plus the final one; for example 81 00 gives 2.
     */
    private static int readVarLengthSize(byte[] data, int offset) {
        int count;
        for (count = 0; (data[offset + count] & 128) != 0; ++count) {
            ;
        }
        return count + 1;
    }

    /**
     * Decodes a variable-length quantity at 7 bits per byte, most significant first, until a byte
     * with the high bit clear. Example: 81 00 gives (1<<7)+0 = 128.
     */
    private static int readVarLength(byte[] data, int offset) {

        int first = data[offset++];
        int value;
        if ((first & 128) != 0) {

            value = first & 127;

            int next;
            do {
                next = data[offset++];
                value = (value << 7) + (next & 127);

            } while ((next & 128) != 0);

        } else {
            value = first;
        }
        return value;
    }

    /**
     * Builds a one-track format 0 song: a tempo event at delta 0, then 800 groups of eight notes
     * each struck together and released together.
     */
    public static MidiFile createDemo() {

        MidiFile demo = new MidiFile();
        demo.header = new MidiHeader(demo);
        demo.header.format = 0;
        demo.header.trackCount = 1;
        demo.header.ticksPerQuarter = 1;
        demo.tracks = new ArrayList();

        Track track = new Track(demo);
        demo.tracks.add(track);
        track.events = new ArrayList();

        TempoEvent tempo = new TempoEvent(demo, 10);
        track.events.add(tempo);

        int groupCount = 800;
        int baseNote = 40;
        int noteStep = 5;

        // Group g uses root 40 + g%8 and notes root + 5n for n from 0 to 7; for example group 3
        // plays 43, 48 up to 78 at velocity 50, and groups whose index is a multiple of 8 use
        // velocity 127.
        for (int group = 0; group < groupCount; ++group) {

            int velocity = group % 8 == 0 ? 127 : 50;
            int rootNote = group % 8 + baseNote;

            int n;
            int note;
            MidiEvent event;

            for (n = 0; n < 8; ++n) {

                note = rootNote + noteStep * n;

                event = new NoteOnEvent(demo, note, velocity);
                event.tick = 0;
                track.events.add(event);
            }

            for (n = 0; n < 8; ++n) {

                note = rootNote + noteStep * n;
                event = new NoteOffEvent(demo, note, 0);
                // Only the first note off waits 12500 ticks; the other seven follow at delta 0,
                // and the next group's note ons also start at delta 0 after them.
                event.tick = n == 0 ? 12500 : 0;
                track.events.add(event);
            }
        }

        return demo;
    }
}
