/* Stand-in for MPAndroidChart (not served by any registry): colour constants. */
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    /** Marks "no colour": a value line with this colour is not drawn. */
    public static final int COLOR_NONE = 0x00112233;
}
