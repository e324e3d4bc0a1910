/*
 * Groups four enums of named settings. VAD_MODE and AECM_MODE have four restrictiveness steps,
 * NS_LEVEL has three levels, and AGC_MODE has four gain modes.
 */
package com.prirotor.music;

public class ValuesSet {

    public enum VAD_MODE {
        LOW_RESTRICTIVE,
        NORMAL_RESTRICTIVE,
        HIGH_RESTRICTIVE,
        VERY_HIGH_RESTRICTIVE,
    }

    public enum NS_LEVEL {
        LOW,
        NORMAL,
        HIGH,
    }

    public enum AECM_MODE {
        LOW_RESTRICTIVE,
        NORMAL_RESTRICTIVE,
        HIGH_RESTRICTIVE,
        VERY_HIGH_RESTRICTIVE,
    }

    public enum AGC_MODE {
        UNCHANGED,
        ANALOG_GAIN,
        DIGITAL_GAIN,
        FIXED_DIGITAL_GAIN,
    }
}
