/*
 * Controller change event: the controller kind that parse maps from the first data byte, plus the
 * second data byte as value; copy rebuilds it and copies tick, channel and status.
 */
package com.a.playback;

/**
 * 11
 */
public final class ControllerEvent extends MidiEvent {

    public ControllerType controller;
    public int value;
    final MidiFile file;

    public ControllerEvent(MidiFile file, ControllerType controllerType, int value) {

        super(file, EventType.Controller);
        this.file = file;
        this.controller = controllerType;
        this.value = value;
    }

    @Override
    public final MidiEvent copy() {

        ControllerEvent msg = new ControllerEvent(this.file, this.controller, this.value);
        this.copyTo(msg);
        return msg;

    }
}
