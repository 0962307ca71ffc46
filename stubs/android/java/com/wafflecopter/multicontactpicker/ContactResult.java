// Stand-in for the MultiContactPicker library (com.wafflecopter.multicontactpicker), written for
// this app: only the members the app calls, written from its caller. Not the library's code.
package com.wafflecopter.multicontactpicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A picked contact: its id, display name and phone numbers. */
public class ContactResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String contactID;
    private final String displayName;
    private final ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();

    public ContactResult(String contactID, String displayName) {
        this.contactID = contactID;
        this.displayName = displayName;
    }

    public String getContactID() {
        return contactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
