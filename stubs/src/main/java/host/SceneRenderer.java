/*
 * Stand-in for the native scene server that renders a figure's scene into its canvas (C++ with
 * OpenGL in the desktop program): it draws a set of axes with one line through the given points,
 * with Java 2D on the Java canvas and with the current GL context on the GL canvas, and keeps the
 * canvas's sizes, GL context ids and errors.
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

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;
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
        final double[][] points = points(w, h);
        g2.setColor(Color.BLACK);
        g2.drawRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10);
        final Path2D line = new Path2D.Double();
        for (int i = 0; i < fY.length; i++) {
            if (i == 0) {
                line.moveTo(points[i][0], points[i][1]);
            } else {
                line.lineTo(points[i][0], points[i][1]);
            }
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(2f));
        g2.setColor(new Color(0, 114, 189));
        g2.draw(line);
    }

    /** The scene in the current GL context, in the size the canvas was last given. */
    @Override
    public void display(int listenerId, boolean flipY, int scaleX, int scaleY) {
        fPaints++;
        final GL2 gl = GLContext.getCurrentGL().getGL2();
        final int w = Math.max(getViewportWidth(), 1), h = Math.max(getViewportHeight(), 1);
        gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrtho(0, w, flipY ? 0 : h, flipY ? h : 0, -1, 1);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glColor3f(0, 0, 0);
        gl.glLineWidth(1);
        gl.glBegin(GL.GL_LINE_LOOP);
        gl.glVertex2i(w / 10, h / 10);
        gl.glVertex2i(w / 10 + w * 8 / 10, h / 10);
        gl.glVertex2i(w / 10 + w * 8 / 10, h / 10 + h * 8 / 10);
        gl.glVertex2i(w / 10, h / 10 + h * 8 / 10);
        gl.glEnd();
        gl.glColor3f(0, 114 / 255f, 189 / 255f);
        gl.glLineWidth(2);
        gl.glBegin(GL.GL_LINE_STRIP);
        for (final double[] point : points(w, h)) {
            gl.glVertex2d(point[0], point[1]);
        }
        gl.glEnd();
    }

    /** The line's points in a canvas of w by h pixels, in axes that leave a tenth on each side. */
    private double[][] points(int w, int h) {
        final int left = w / 10, top = h / 10, width = w * 8 / 10, height = h * 8 / 10;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (double y : fY) {
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        final double span = max > min ? max - min : 1;
        final double[][] points = new double[fY.length][];
        for (int i = 0; i < fY.length; i++) {
            points[i] = new double[]{left + width * (fY.length == 1 ? 0.5 : i / (double) (fY.length - 1)),
                top + height - height * (fY[i] - min) / span};
        }
        return points;
    }

    /** How often the scene was drawn, with Java 2D or OpenGL. */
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
