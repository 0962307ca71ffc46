// Stand-in for the MultiContactPicker library (com.wafflecopter.multicontactpicker), written for
// this app: only the members the app calls, written from its caller. Not the library's code.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;

/** One phone number of a picked contact. */
public class PhoneNumber implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String number;

    public PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
