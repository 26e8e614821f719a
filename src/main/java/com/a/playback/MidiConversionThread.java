package com.a.playback;

import java.util.List;

/**
 * A thread which converts and merges multiple MidiFiles,
 * passing each resulting track with song info to the player
 */
public final class MidiConversionThread extends Thread {

    private static final boolean debug = false;
    private MidiFileEntry[] sources;
    private boolean demo;
    ScorePlayer player = null;

    public MidiConversionThread(MidiFileEntry[] srcList, ScorePlayer player) {

        demo = false;
        sources = srcList;
        this.player = player;
    }

    @Override
    public final void run() {

        // Demo mode delivers one generated song instead of parsing the sources.
        if (demo) {

            MidiFile desc = MidiFile.createDemo();
            List events = NoteEvent.buildEvents(desc);

            TrackData track = new TrackData(events, new SongInfo("Test midi", "-", "Alex Sample"));

            if (player != null) {
                player.addSong(track);
            }
        }
        else {

            // Files are converted in array order. A file that fails to parse is skipped and the
            // rest are still converted. Other exceptions end the run.
            for (int i = 0; i < sources.length; i++) {

                try {

                    MidiFile midiFile = MidiFile.parse(sources[i].data);

                    // Merging hands buildEvents a single format 0 track.
                    midiFile = MidiFile.mergeTracks(midiFile);

                    List events = NoteEvent.buildEvents(midiFile);
                    TrackData trackData = new TrackData(events, sources[i].info);

                    if (debug) {
                        String msg = "midi converted " + (sources.length - i - 1) + " file(s) left";
                    }

                    // Each song is passed on as soon as it is converted. A null player discards
                    // the result.
                    if (player != null) {
                        player.addSong(trackData);
                    }

                } catch (MidiParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
