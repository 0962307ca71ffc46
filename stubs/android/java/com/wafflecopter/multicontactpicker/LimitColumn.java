// Stand-in for the MultiContactPicker library (com.wafflecopter.multicontactpicker), written for
// this app: only the members the app calls, written from its caller. Not the library's code.
package com.wafflecopter.multicontactpicker;

/** Which contact column the picker's list is limited to; the app uses only NONE. */
public enum LimitColumn {
    NONE
}
