// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app:
// only the members the app calls, written from its callers. Not the library's code.
package com.github.mikephil.charting.utils;

/**
 * Colour palettes the app combines for its slices and legend. The colours are this stand-in's own
 * picks (five per palette, all distinct), as ARGB ints.
 */
public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5 };
    public static final int[] VORDIPLOM_COLORS = {
            0xFFA5D6A7, 0xFFFFF59D, 0xFFFFCC80, 0xFF90CAF9, 0xFFF48FB1 };
    public static final int[] JOYFUL_COLORS = {
            0xFFD81B60, 0xFF8E24AA, 0xFF00ACC1, 0xFF7CB342, 0xFFFFB300 };
    public static final int[] LIBERTY_COLORS = {
            0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF00897B, 0xFF00695C };
    public static final int[] PASTEL_COLORS = {
            0xFFB39DDB, 0xFFFFAB91, 0xFFBCAAA4, 0xFFE6EE9C, 0xFF9FA8DA };

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
