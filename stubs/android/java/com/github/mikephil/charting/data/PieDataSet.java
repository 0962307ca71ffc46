// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app:
// only the members the app calls, written from its callers. Not the library's code.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

/** The slices of a pie with their colours and spacing. */
public class PieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : entries;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Replaces the colours; slices take them in order, starting over when there are more slices. */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** The colour of slice {@code index}, reusing the list cyclically; grey when none were given. */
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return 0xFF9E9E9E;
        }
        return colors.get(index % colors.size());
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** How far a highlighted slice moves out, in dp. */
    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /** Entries carry no icons here; the flag and offset are accepted with no effect. */
    public void setDrawIcons(boolean drawIcons) {
    }

    public void setIconsOffset(MPPointF iconsOffset) {
    }
}
