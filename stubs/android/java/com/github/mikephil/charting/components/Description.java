// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app:
// only the members the app calls, written from its callers. Not the library's code.
package com.github.mikephil.charting.components;

/** The chart's description label; the app only switches it off, and this stand-in draws none. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
