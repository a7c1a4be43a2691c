/*
 * Builds one legend row as a transparent panel. The row holds a LegendIcon that draws the series'
 * sample, then a label with the series' name. When error is set, the red-cross icon sits at the
 * left of the name. The series and the error flag are kept only so callers can read them back, and
 * the row never rebuilds itself.
 */
package com.mathworks.page.datamgr.linkedplots;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
import com.mathworks.page.plottool.plotbrowser.LegendIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * One line of the linked plot's legend: the series' sample and name, with the error icon when
 * its link to its data fails.
 */
public class LegendEntry extends MJPanel {
    private final ChartObjectProxyFactory.SeriesProxy fSeries;
    private final boolean fError;

    public LegendEntry(ChartObjectProxyFactory.SeriesProxy series, boolean error) {
        // Left-aligned flow with a 4-pixel gap between the icon and the label and no vertical gap,
        // so rows stack tightly.
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        fSeries = series;
        fError = error;
        // Transparent, so the legend's background shows through the row.
        setOpaque(false);
        final LegendIcon icon = new LegendIcon();
        icon.setSeriesProxy(series);
        add(icon);
        add(new MJLabel(series.getName(), error ? createErrorIcon() : null, MJLabel.LEFT));
        // The component name carries the series name, for example LegendEntry:Sine, so a row can
        // be found by its series.
        setName("LegendEntry:" + series.getName());
    }

    public ChartObjectProxyFactory.SeriesProxy getSeries() {
        return fSeries;
    }

    public boolean isError() {
        return fError;
    }

    /**
     * A small red circle with a white cross.
     */
    public static Icon createErrorIcon() {
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // Works on a copy of the graphics, so the antialiasing, colour and stroke don't
                // leak to the caller; the copy is disposed at the end.
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(new Color(200, 30, 30));
                g2.fillOval(x, y, 12, 12);
                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke(2f));
                // The two diagonals run from 4 to 8 pixels inside the 12-pixel circle and cross at
                // its centre (6, 6).
                g2.drawLine(x + 4, y + 4, x + 8, y + 8);
                g2.drawLine(x + 8, y + 4, x + 4, y + 8);
                g2.dispose();
            }

            public int getIconWidth() {
                return 12;
            }

            public int getIconHeight() {
                return 12;
            }
        };
    }
}
