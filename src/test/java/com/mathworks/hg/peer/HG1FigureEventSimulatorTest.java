/*
 * Builds a figure peer around a drawing canvas whose renderer only counts its calls, shows the
 * figure, and feeds it synthetic window events through HG1FigureEventSimulator. A well-formed call
 * must reach the figure's listener as one mouse press with the expected button, click count and
 * modifiers. A call asking for two event kinds at once, and a call whose last argument is decimal
 * 40706 rather than octal 040706, must both be rejected without adding events. The frame is always
 * disposed on the event thread.
 */
package com.mathworks.hg.peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class HG1FigureEventSimulatorTest {

    @Test
    public void eventsMadeForAFigureReachItsListenersAndItsCanvasIsDrawn() throws Exception {
        // A one-element array so the anonymous renderer can change the count; any call to either
        // method can raise it, and the last assertion only needs it above zero.
        final int[] paints = new int[1];
        final JavaSceneServerPeerAdapter renderer = new JavaSceneServerPeerAdapter() {
            @Override
            public void callDoJavaPaint(Graphics g, boolean onScreen, boolean clearBackground) {
                paints[0]++;
            }

            @Override
            public void display(int listenerId, boolean flipY, int scaleX, int scaleY) {
                paints[0] += listenerId;
            }
        };
        // Declared without a value because both branches assign it: the OpenGL canvas when JOGL
        // loads, the plain Java canvas otherwise.
        FigureComponent canvas;
        try {
            canvas = new JavaSceneServerGLCanvas(new GLCapabilities(GLProfile.getDefault()), renderer);
            ((GLCanvas) canvas).addGLEventListener(new GLEventListenerWithReset(renderer));
        } catch (Throwable noGL) { // the build brings JOGL's natives for Linux on amd64 only
            // Falling back is allowed on any platform except the one whose natives the build
            // provides; there, failing to create the GL canvas fails the test.
            assertFalse(noGL.toString(), "Linux".equals(System.getProperty("os.name")) && "amd64".equals(System.getProperty("os.arch")));
            canvas = new JavaSceneServerCanvas(renderer);
        }
        final FigurePeer figure = new FigurePeer("Figure 1", canvas);
        // Copy-on-write because listener calls arrive on the event thread while the test thread
        // reads the list.
        final List<AWTEvent> events = new CopyOnWriteArrayList<>();
        figure.addFigureListener(new FigurePeer.FigureListener() {
            public void figureEvent(AWTEvent event) {
                events.add(event);
            }

            public void figureNotification(FigureNotification notification) {
            }
        });
        // The frame is sized on the event thread, as Swing requires, before the figure is shown.
        SwingUtilities.invokeAndWait(() -> figure.getFrame().setSize(300, 200));
        figure.setVisible(true);
        figure.setListenersEnabled(true);
        try {
            // 1 | 2 is the value of SHIFT_MASK | CTRL_MASK, which the press is checked for below,
            // together with button 3 and a click count of 2.
            HG1FigureEventSimulator.simulateWindowEvent(figure, figure, 3, true, false, false, false, false, false, 0, (char) 0,
                    10, 20, 1 | 2, true, 0, 0, 040706);
            try {
                // This call sets a second event-kind flag beside the first, which the simulator
                // refuses with an IllegalArgumentException.
                HG1FigureEventSimulator.simulateWindowEvent(figure, figure, 1, true, false, true, false, false, false, 0, (char) 0,
                        10, 20, 0, false, 0, 0, 040706);
                fail("two kinds of event at once");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().startsWith("Only one of"));
            }
            try {
                // The only change from a valid call is the last argument, written in decimal as
                // 40706. That is a different number from octal 040706, so the simulator throws.
                HG1FigureEventSimulator.simulateWindowEvent(figure, figure, 1, true, false, false, false, false, false, 0, (char) 0,
                        10, 20, 0, false, 0, 0, 40706);
                fail("decimal magic number");
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().startsWith("Wrong number of inputs"));
            }
            // Flushes the event queue, then waits briefly for events posted later, so the size
            // check counts every event that arrived.
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(300);
            // Exactly one event, so the two rejected calls added none.
            assertEquals(1, events.size());
            final MouseEvent press = (MouseEvent) events.get(0);
            assertEquals(MouseEvent.MOUSE_PRESSED, press.getID());
            assertEquals(MouseEvent.BUTTON3, press.getButton());
            assertEquals(2, press.getClickCount());
            // Masked to the two bits, so any other modifier bits the event carries do not affect
            // the check.
            assertEquals(InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK, press.getModifiers() & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
            // Showing the figure must have reached the renderer at least once.
            assertTrue(paints[0] > 0);
        } finally {
            SwingUtilities.invokeAndWait(() -> figure.getFrame().dispose());
        }
    }
}
