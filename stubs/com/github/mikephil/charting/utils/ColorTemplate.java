// Stand-in for MPAndroidChart (not served by the registry): parses a "#RRGGBB" colour into an opaque colour int.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static int rgb(String hex) {
        return 0xFF000000 | ((int) Long.parseLong(hex.replace("#", ""), 16) & 0xFFFFFF);
    }
}
