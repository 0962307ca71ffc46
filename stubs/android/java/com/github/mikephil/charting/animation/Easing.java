// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app:
// only the members the app calls, written from its callers. Not the library's code.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Easing curves for chart animations; the app names only EaseInOutQuad. */
public enum Easing implements TimeInterpolator {
    EaseInOutQuad;

    @Override
    public float getInterpolation(float t) {
        // Quadratic ease in, then ease out, meeting at t = 0.5.
        if (t < 0.5f) {
            return 2f * t * t;
        }
        float u = -2f * t + 2f;
        return 1f - u * u / 2f;
    }
}
