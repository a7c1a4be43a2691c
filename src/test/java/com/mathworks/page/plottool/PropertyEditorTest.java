/*
 * Drives the property editor against axes objects created by reflection. It checks that a
 * selection's X limits appear in named text fields, that a typed maximum reaches the axes or is
 * refused with an error dialog, and that a mixed or deleted selection changes the field. Each test
 * builds a fresh editor bound to the shared selection manager, and every window is disposed
 * afterwards. The editor updates asynchronously, so the helpers poll with waitFor instead of
 * asserting at once. Component lookups and text edits go through invokeAndWait so that they run on
 * the event thread.
 */
package com.mathworks.page.plottool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.NamedComponents;
import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PropertyEditorTest {
    private PropertyEditor editor;
    private final SelectionManager selection = new SelectionManager();

    @Before
    public void showEditor() throws Exception {
        // invokeAndWait returns only after the assignment, so editor is already set when
        // setSelectionManager is called on the next line.
        SwingUtilities.invokeAndWait(() -> editor = new PropertyEditor());
        editor.setSelectionManager(selection);
    }

    @After
    public void closeDialogs() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Every window in the JVM is disposed, not only the editor. An error dialog left open
            // by a failed test then cannot be matched by closeError in the next test.
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /**
     * Instantiates the axes bean by class name and sets its X limits to (min, max). The cast fails
     * with ClassCastException if the loaded class is not a UDDObject.
     */
    private static UDDObject axes(double min, double max) throws Exception {
        final Object axes = Class.forName("matlab_graphics_axis_AxesBeanAdapter").getConstructor().newInstance();
        axes.getClass().getMethod("setXLim", HGPoint.class).invoke(axes, new HGPoint(min, max));
        return (UDDObject) axes;
    }

    /**
     * Reads the limits back reflectively so the tests can compare them by equals with an HGPoint.
     */
    private static Object xLim(Object axes) throws Exception {
        return axes.getClass().getMethod("getXLim").invoke(axes);
    }

    private JTextField field(String name) throws Exception {
        // A one-element array lets the lambda that runs on the event thread hand the found
        // component back to this thread.
        final JTextField[] field = new JTextField[1];
        waitFor(() -> {
            // The lookup is repeated on every poll because the named field may only exist once the
            // editor has built its panel for the selection.
            SwingUtilities.invokeAndWait(() -> field[0] = (JTextField) NamedComponents.named(editor, name));
            return field[0] != null;
        });
        return field[0];
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about five seconds, and stops as soon as the
     * condition holds. The final call re-checks the condition, so a timeout fails with an
     * assertion instead of returning quietly.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private static void type(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Setting the text alone commits nothing. postActionEvent fires the field's action
            // listeners, which applies the edit.
            field.setText(text);
            field.postActionEvent();
        });
    }

    @Test
    public void theSelectedAxesLimitsAreShownAndATypedMaximumAboveTheMinimumIsApplied() throws Exception {
        final UDDObject axes = axes(0, 10);
        selection.setSelectedObjects(new Vector<>(Arrays.asList(axes)), null);
        final JTextField max = field("Axes.XLimMax");
        waitFor(() -> "10".equals(max.getText()) && "Property Editor - Axes".equals(editor.getTitle()));
        // With explicit limits, the mode control must display 1, which the assertion message reads
        // as the Auto box being unticked.
        assertEquals("Auto unticked", 1, ((PropertyControl) NamedComponents.named(editor, "Axes.XLimMode")).getDisplayedValue());

        type(max, "20");
        // With the minimum at 0, typing 20 must make the axes report limits (0, 20).
        waitFor(() -> new HGPoint(0, 20).equals(xLim(axes)));

        // -5 is below the minimum 0, so the edit is refused with a dialog and the field must fall
        // back to the last applied value, 20.
        type(max, "-5");
        closeError("The minimum must be less than the maximum.");
        waitFor(() -> "20".equals(max.getText()));
        // an expression is evaluated by the engine, whose printed text is no number
        type(max, "2*10");
        closeError("Please enter a number.");
        waitFor(() -> "20".equals(max.getText()));
        // After both refusals the axes still hold (0, 20), so neither bad entry was applied.
        assertEquals(new HGPoint(0, 20), xLim(axes));
    }

    /** Waits for the error dialog with the message, and closes it. */
    private static void closeError(String message) throws Exception {
        // Looks for a showing JDialog whose first content component is a JOptionPane with exactly
        // this message. The cast assumes that every showing dialog has such a pane first.
        final JDialog[] shown = new JDialog[1];
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && message.equals(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage())) {
                    shown[0] = (JDialog) window;
                }
            }
            return shown[0] != null;
        });
        SwingUtilities.invokeAndWait(shown[0]::dispose);
    }

    @Test
    public void axesWithDifferentLimitsShowMixedValuesAndAStaleHandleDisablesThePanel() throws Exception {
        final UDDObject first = axes(0, 10);
        // The two selected axes have maximums 10 and 5, which disagree, so the shared field must
        // show MIXED_VALUES while staying enabled.
        selection.setSelectedObjects(new Vector<>(Arrays.asList(first, axes(0, 5))), null);
        final JTextField max = field("Axes.XLimMax");
        waitFor(() -> PropertyControl.MIXED_VALUES.equals(max.getText()) && max.isEnabled());

        // After the first axes is deleted and then selected alone, the editor holds a stale handle
        // and must disable the field.
        first.delete();
        selection.setSelectedObjects(new Vector<>(Arrays.asList(first)), null);
        waitFor(() -> !max.isEnabled());
        assertFalse(max.isEnabled());
    }
}
