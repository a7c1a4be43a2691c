/*
 * Reads one axis's tick locations from the first selected object on the MATLAB thread and shows
 * them, separated by spaces, in a dialog. On Apply it parses the text and writes the same values
 * to every selected object, again on the MATLAB thread. setObjects must come before launch. launch
 * captures the objects, so an open dialog keeps working on that selection even if setObjects is
 * called again.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
 * Edits the tick locations of an axis of the selected axes: the first axes' ticks are shown, and
 * the locations typed (numbers separated by blanks) are set on all of them.
 */
class TicksDialog {
    /**
     * Stored as given, without copying; launch reads it once.
     */
    private Object[] fObjects;

    void setObjects(Object[] objs) {
        fObjects = objs;
    }

    /** Reads the ticks of the axis ("X", "Y" or "Z") on the MATLAB thread, then shows them. */
    void launch(final String axis) {
        final Object[] objs = fObjects;
        // With nothing to read ticks from, no dialog opens.
        if (objs == null || objs.length == 0) {
            return;
        }
        Matlab.whenMatlabReady(() -> {
            // The property name is the axis plus "Tick", so axis "X" reads "XTick"; only the first
            // object's ticks are shown.
            final Object ticks = BeanManager.getPropertyValue(objs[0], BeanManager.getProperty(objs[0], axis + "Tick"));
            // The dialog is built back on the event dispatch thread.
            SwingUtilities.invokeLater(() -> show(axis, objs, ticks));
        });
    }

    private void show(final String axis, final Object[] objs, Object ticks) {
        final StringBuilder text = new StringBuilder();
        // Anything other than a double[], null included, leaves the field empty.
        if (ticks instanceof double[]) {
            for (double tick : (double[]) ticks) {
                // Ticks 0, 0.5 and 1 give "0.0 0.5 1.0", because each double is appended in Java's
                // text form.
                text.append(text.length() == 0 ? "" : " ").append(tick);
            }
        }
        // The axis letter is passed as argument {0} of the title pattern.
        final MJDialog dialog = new MJDialog(null, MessageFormat.format(
                PropertyEditorResources.getBundle().getString("ticks.title"), axis), false);
        final MJTextField locations = new MJTextField();
        locations.setText(text.toString());
        locations.setColumns(30);
        locations.setName("Ticks.Locations");
        final MJButton apply = new MJButton(PropertyEditorResources.getBundle().getString("ticks.apply"));
        apply.setName("Ticks.Apply");
        apply.addActionListener(e -> {
            // Trimming first keeps leading blanks from making an empty first part; an all-blank
            // field splits to the single part "".
            final String[] parts = locations.getText().trim().split("\\s+");
            // That single empty part means zero ticks, so an empty array is set. "  1 2.5 " trims
            // to "1 2.5" and splits into two values.
            final double[] values = new double[parts[0].isEmpty() ? 0 : parts.length];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = Double.parseDouble(parts[i]);
                }
            } catch (NumberFormatException ex) {
                // Any part that is not a number stops the apply and leaves the dialog open; no
                // values are written.
                ErrorHandler.showSimpleError(PropertyEditorResources.getBundle().getString(
                        "PropertyControl.error.empty"), dialog);
                return;
            }
            // The dialog closes before the write, so errors from setting ticks are reported after
            // it is gone.
            dialog.dispose();
            Matlab.whenMatlabReady(() -> {
                // Each object is set separately, so a failure on one is reported and the rest
                // still get the values; all of them share one values array.
                for (Object obj : objs) {
                    try {
                        BeanManager.setPropertyValue(obj, BeanManager.getProperty(obj, axis + "Tick"), values);
                    } catch (RuntimeException ex) {
                        ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + axis + "Tick\")", ex);
                    }
                }
            });
        });
        dialog.getContentPane().add(new MJLabel(PropertyEditorResources.getBundle().getString("ticks.locations")), BorderLayout.NORTH);
        dialog.getContentPane().add(locations, BorderLayout.CENTER);
        dialog.getContentPane().add(apply, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setVisible(true);
    }
}
