/*
 * Stand-in for the native scene server that renders a figure's scene into its canvas (C++ with
 * OpenGL in the desktop program): it draws a set of axes with one line through the given points
 * with Java 2D, and keeps the canvas's sizes, GL context ids and errors.
 */
package host;

import com.mathworks.hg.peer.JavaSceneServerPeerAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GLException;

public class SceneRenderer extends JavaSceneServerPeerAdapter {
    private final double[] fY;
    private final List<String> fErrors = new ArrayList<>();
    private int fPaints;

    public SceneRenderer(double[] y) {
        fY = y.clone();
    }

    @Override
    public void callDoJavaPaint(Graphics g, boolean onScreen, boolean clearBackground) {
        fPaints++;
        final Graphics2D g2 = (Graphics2D) g;
        final int w = g.getClipBounds() == null ? 400 : Math.max(g.getClipBounds().width, 1);
        final int h = g.getClipBounds() == null ? 300 : Math.max(g.getClipBounds().height, 1);
        if (clearBackground) {
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, w, h);
        }
        final int left = w / 10, top = h / 10, width = w * 8 / 10, height = h * 8 / 10;
        g2.setColor(Color.BLACK);
        g2.drawRect(left, top, width, height);
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double y : fY) {
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        final double span = max > min ? max - min : 1;
        final Path2D line = new Path2D.Double();
        for (int i = 0; i < fY.length; i++) {
            final double x = left + width * (fY.length == 1 ? 0.5 : i / (double) (fY.length - 1));
            final double y = top + height - height * (fY[i] - min) / span;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(2f));
        g2.setColor(new Color(0, 114, 189));
        g2.draw(line);
    }

    /** How often the scene was drawn with Java 2D. */
    public int getPaintCount() {
        return fPaints;
    }

    @Override
    public void reportError(String identifier, String message) {
        fErrors.add(identifier + ": " + message);
    }

    @Override
    public void reportGLException(GLException exception) {
        reportError("MATLAB:HG:Java:GLException", exception.getMessage());
    }

    public List<String> getErrors() {
        return fErrors;
    }
}
