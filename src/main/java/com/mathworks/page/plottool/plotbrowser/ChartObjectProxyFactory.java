/*
 * Turns a series' properties into an immutable SeriesProxy that legend code reads: name, AWT
 * colour, line-style string and marker string. The constructor is package-private, so code outside
 * this package gets proxies only through createSeriesProxy.
 */
package com.mathworks.page.plottool.plotbrowser;

import java.awt.Color;

/**
 * Makes the Java stand-ins of chart objects that the plot tools list: what a legend shows of a
 * series (its name, color, line style and marker), taken from the series' properties.
 */
public final class ChartObjectProxyFactory {
    private ChartObjectProxyFactory() {
    }

    /**
     * @param rgb the series' color, three values from 0 to 1
     * @param lineStyle "-", "--", ":", "-." or "none"
     * @param marker "none" or a marker's character, such as "o", "+", "*", "." or "x"
     */
    public static SeriesProxy createSeriesProxy(String name, double[] rgb, String lineStyle, String marker) {
        // Each component is cast to float for Color's 0..1 constructor. For example, {1, 0.5, 0}
        // gives (255, 128, 0). A value outside 0..1 makes Color throw IllegalArgumentException,
        // and fewer than three elements throw an index exception.
        return new SeriesProxy(name, new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]), lineStyle, marker);
    }

    /**
     * A series as a legend shows it.
     */
    public static class SeriesProxy {
        private final String fName;
        private final Color fColor;
        private final String fLineStyle;
        private final String fMarker;

        SeriesProxy(String name, Color color, String lineStyle, String marker) {
            fName = name;
            fColor = color;
            fLineStyle = lineStyle;
            fMarker = marker;
        }

        public String getName() {
            return fName;
        }

        public Color getColor() {
            return fColor;
        }

        public String getLineStyle() {
            return fLineStyle;
        }

        public String getMarker() {
            return fMarker;
        }

        @Override
        public String toString() {
            // The name alone, so lists and combo boxes show the series by its name.
            return fName;
        }
    }
}
