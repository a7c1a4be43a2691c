/*
 * Paints a series' legend sample in a preferred area of 30 by 14. It draws a horizontal line
 * across the component in the series' colour and dash pattern, then the marker centred on that
 * line. With no series set it paints nothing. setSeriesProxy repaints at once.
 */
package com.mathworks.page.plottool.plotbrowser;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A series' legend sample: a short line in its color and line style with its marker in the
 * middle.
 */
public class LegendIcon extends JComponent {
    private static final int WIDTH = 30;
    private static final int HEIGHT = 14;

    private ChartObjectProxyFactory.SeriesProxy fSeries;

    public LegendIcon() {
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
    }

    public void setSeriesProxy(ChartObjectProxyFactory.SeriesProxy series) {
        fSeries = series;
        repaint();
    }

    public ChartObjectProxyFactory.SeriesProxy getSeriesProxy() {
        return fSeries;
    }

    /**
     * Maps a line style to a dash array in pixels, alternating on and off; for example, -. gives 5
     * on, 2 off, 1 on, 2 off. A solid or unknown style gives null, which BasicStroke draws as a
     * solid line. A null style throws, as a switch on a null String does.
     */
    private static float[] dashes(String lineStyle) {
        switch (lineStyle) {
            case "--":
                return new float[]{5, 3};
            case ":":
                return new float[]{1, 2};
            case "-.":
                return new float[]{5, 2, 1, 2};
            default:
                return null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (fSeries == null) {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(fSeries.getColor());
        // The vertical centre of the actual height, so the sample stays centred when the layout
        // gives more than 14 pixels.
        final int y = getHeight() / 2;
        // A line style of none draws no line, which leaves only the marker.
        if (!"none".equals(fSeries.getLineStyle())) {
            g2.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dashes(fSeries.getLineStyle()), 0f));
            // Inset 2 pixels at each end; at the preferred width of 30 the line runs from x 2 to x
            // 28.
            g2.drawLine(2, y, getWidth() - 2, y);
        }
        final String marker = fSeries.getMarker();
        if (marker != null && !"none".equals(marker)) {
            g2.setStroke(new BasicStroke(1f));
            // The horizontal centre, for example 15 at the preferred width; every marker shape
            // spans about 3 pixels around it.
            final int x = getWidth() / 2;
            switch (marker) {
                case "o":
                    g2.drawOval(x - 3, y - 3, 6, 6);
                    break;
                case "+":
                    g2.drawLine(x - 3, y, x + 3, y);
                    g2.drawLine(x, y - 3, x, y + 3);
                    break;
                case "x":
                    g2.drawLine(x - 3, y - 3, x + 3, y + 3);
                    g2.drawLine(x - 3, y + 3, x + 3, y - 3);
                    break;
                default:
                    // Any other marker, such as * or ., is drawn as a filled 4-pixel square.
                    g2.fillRect(x - 2, y - 2, 4, 4);
            }
        }
        g2.dispose();
    }
}
