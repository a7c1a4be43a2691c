/*
 * A base panel that holds the selected objects and the property controls registered on it.
 * setObject turns its argument into an array and pushes it to every control. As each control's
 * CellEditorListener, the panel writes a finished edit back to all the objects, or restores the
 * objects' values when an edit is canceled. Subclasses lay out labels, controls and an optional
 * button column using the shared grid-bag helpers and spacing constants. The inspector and refresh
 * buttons exist only once createButtonPanel has run, so until then their show and hide setters do
 * nothing.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.PropertyEditor;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A panel of property controls for the selected objects. The controls made with this panel as
 * their listener show the panel's objects, and the edits they hand to it are applied to the
 * objects.
 */
public class PropertyPanel extends MJPanel implements IPropertyPanel, CellEditorListener {
    /**
     * Pixels of vertical inset and button gap used by every constraint helper; HORIZ_SPACE is the
     * matching horizontal inset.
     */
    public static final int VERT_SPACE = 2;
    public static final int HORIZ_SPACE = 6;

    /** The objects shown, or null. */
    protected Object[] fObjects;

    /**
     * Iterated over a snapshot, so a control added while setObject is looping does not disturb the
     * loop and first gets objects on the next call.
     */
    private final List<PropertyControl> fControls = new CopyOnWriteArrayList<>();
    /**
     * Both buttons stay null until createButtonPanel runs, which is why the visibility setters
     * check for null.
     */
    private MJButton fInspectorButton;
    private MJButton fRefreshButton;

    public PropertyPanel() {
        super();
    }

    /** A control that shows this panel's objects. */
    public void addControl(PropertyControl control) {
        // Adding a control does not push the current objects to it; the control first sees them on
        // the next setObject.
        fControls.add(control);
    }

    public void setObject(Object obj) {
        // A lone object becomes a one-element array and an Object[] is stored as it is, so the
        // caller's array is shared; null clears the selection in every control.
        if (obj == null) {
            fObjects = null;
        } else if (obj instanceof Object[]) {
            fObjects = (Object[]) obj;
        } else {
            fObjects = new Object[]{obj};
        }
        for (PropertyControl control : fControls) {
            control.setObjects(fObjects);
        }
    }

    public void setPropertyEditor(PropertyEditor editor) {
        // Reads both settings from the editor each time this is called and keeps no reference to
        // the editor.
        setShowInspectorButton(editor.isShowInspectorButton());
        setShowRefreshDataButton(editor.isShowRefreshDataButton());
    }

    /** A control's edit: its value goes to the objects. */
    public void editingStopped(ChangeEvent e) {
        // With no objects the edit is dropped. The event source is cast to PropertyControl, so
        // only controls may fire here.
        if (fObjects != null) {
            ((PropertyControl) e.getSource()).applyChanges(fObjects);
        }
    }

    /** A control's edit is dropped: it shows the objects' value again. */
    public void editingCanceled(ChangeEvent e) {
        ((PropertyControl) e.getSource()).setObjects(fObjects);
    }

    public void setShowInspectorButton(boolean show) {
        // Ignored until createButtonPanel has made the button.
        if (fInspectorButton != null) {
            fInspectorButton.setVisible(show);
        }
    }

    public void setShowRefreshDataButton(boolean show) {
        if (fRefreshButton != null) {
            fRefreshButton.setVisible(show);
        }
    }

    /** The buttons beside the controls: all the objects' properties in the inspector, and a refresh. */
    protected MJPanel createButtonPanel() {
        // A single column with any number of rows and VERT_SPACE pixels between buttons.
        final MJPanel buttons = new MJPanel(new GridLayout(0, 1, 0, VERT_SPACE));
        fInspectorButton = new MJButton(PropertyEditorResources.getBundle().getString("button.inspector"));
        fInspectorButton.setName("PropertyPanel.Inspector");
        fInspectorButton.addActionListener(e -> {
            // Read at click time, so the deferred call uses the selection as it was at the click
            // even if setObject replaces fObjects before the call runs.
            final Object[] objs = fObjects;
            if (objs != null) {
                // The call is handed to Matlab.whenMatlabReady, and any exception from inspect is
                // shown through ErrorHandler rather than thrown out of the runnable.
                Matlab.whenMatlabReady(() -> {
                    try {
                        // The whole array goes as one argument, so all the selected objects are
                        // inspected together.
                        Matlab.mtFeval("inspect", new Object[]{objs}, 0);
                    } catch (Exception ex) {
                        ErrorHandler.showJavaException("inspect", ex);
                    }
                });
            }
        });
        fRefreshButton = new MJButton(PropertyEditorResources.getBundle().getString("button.refresh"));
        fRefreshButton.setName("PropertyPanel.Refresh");
        fRefreshButton.addActionListener(e -> {
            // A refresh with no selection still calls setObject(null), which clears every control
            // again.
            final Object[] objs = fObjects;
            // Running setObject again with the same objects sends them to every control once more.
            Matlab.whenMatlabReady(() -> setObject(objs));
        });
        buttons.add(fInspectorButton);
        buttons.add(fRefreshButton);
        return buttons;
    }

    /** The label column's constraints. */
    protected GridBagConstraints createLabelGBC() {
        final GridBagConstraints gbc = new GridBagConstraints();
        // Labels keep their natural width at the left. Each helper returns a new object, so
        // callers may set gridx and gridy without affecting the others.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        return gbc;
    }

    /** The control column's constraints. */
    protected GridBagConstraints createControlGBC() {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        // Controls take all spare width (weightx 1.0) and stretch across it.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        return gbc;
    }

    /** The button column's constraints: at the top right. */
    protected GridBagConstraints createButtonGBC() {
        final GridBagConstraints gbc = new GridBagConstraints();
        // Row 0 with NORTHEAST pins the button panel to the top right corner.
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(VERT_SPACE, HORIZ_SPACE, VERT_SPACE, HORIZ_SPACE);
        return gbc;
    }

    /** A grid bag shrinks a component below its minimum size: the minimum is its preferred size. */
    protected static void protectSizeFromGridBag(Component component) {
        // The preferred size is read once, at this call, so call it after the component has its
        // content.
        component.setMinimumSize(component.getPreferredSize());
    }
}
