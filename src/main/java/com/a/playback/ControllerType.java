/*
 * Controller kinds that parse maps from a controller event's first data byte. The enum order is
 * not the controller number, since BankSelect comes second but stands for 0, and any number parse
 * has no case for, such as 3, becomes Undefined.
 */
package com.a.playback;

/**
 * CC
 */
public enum ControllerType {
    Undefined,
    BankSelect,
    Modulation,
    BreathController,
    FootController,
    PortamentoTime,
    DataEntry,
    MainVolume,
    Balance,
    Pan,
    ExpressionController,
    EffectControl1,
    EffectControl2,
    Damperpedal,
    Portamento,
    Sostenuto,
    SoftPedal,
    LegatoFootswitch,
    Hold2,
    SoundController1,
    SoundController2,
    SoundController3,
    SoundController4,
    PortamentoControl,
    Effects1Depth,
    Effects2Depth,
    Effects3Depth,
    Effects4Depth,
    Effects5Depth,
    DataIncrement,
    DataDecrement,
    NonRegisteredParameterNumberLSB,
    NonRegisteredParameterNumberMSB,
    RegisteredParameterNumberLSB,
    RegisteredParameterNumberMSB
}
