/*
 * Reads a property from one or more bean objects, shows their common value in a subclass editor,
 * and writes an edited value back. setObjects reads the values on the calling thread and passes
 * display work to the event thread. setValue shows a value with fIgnoreEvents raised, so subclass
 * listeners skip it. propertyEditStopped compares the shown value with fValue and tells the
 * listener. Subclasses supply setDisplayedValue, getDisplayedValue and, through setCustomEditor,
 * their editor.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.panels.PropertyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * A widget that shows and edits one property of the selected objects. The objects' values are
 * read on the MATLAB thread and shown on the event dispatch thread; when the objects differ, the
 * control shows MIXED_VALUES. An edit that changes the shown value is handed to the listener (the
 * property panel), which applies it to the objects.
 */
public abstract class PropertyControl extends MJPanel {
    /** Shown when the selected objects have different values. */
    public static final String MIXED_VALUES =
            PropertyEditorResources.getBundle().getString("PropertyControl.mixedvalues");

    private final String fPropertyName;
    private final CellEditorListener fListener;
    private JComponent fEditor;
    private String fBaseToolTip;
    private boolean fEditorEnabled = true;
    // The value last shown or applied; an edit that leaves it so is no change.
    private Object fValue;

    /** While set, changes of the editor are not the user's edits. */
    protected volatile boolean fIgnoreEvents;

    protected PropertyControl(String propertyName, CellEditorListener listener) {
        super(new BorderLayout());
        fPropertyName = propertyName;
        fListener = listener;
        fBaseToolTip = propertyName;
        // A PropertyPanel listener gets the control at construction, before the subclass has made
        // its editor.
        if (listener instanceof PropertyPanel) {
            ((PropertyPanel) listener).addControl(this);
        }
    }

    public String getPropertyName() {
        return fPropertyName;
    }

    /** The component that edits the value. */
    protected void setCustomEditor(JComponent editor) {
        removeAll();
        fEditor = editor;
        // The editor takes the control's name, and the setName override below passes later names
        // on, so both stay the same whatever the order of the calls.
        editor.setName(getName());
        editor.setToolTipText(fBaseToolTip);
        add(editor, BorderLayout.CENTER);
    }

    public void setName(String name) {
        super.setName(name);
        if (fEditor != null) {
            fEditor.setName(name);
        }
    }

    public void setToolTipText(String text) {
        // Kept as the base, so appendToolTipText always appends to this text and not to an earlier
        // appended one.
        fBaseToolTip = text;
        if (fEditor != null) {
            fEditor.setToolTipText(text);
        }
    }

    /** The tool tip becomes the base tool tip followed by the text. */
    public void appendToolTipText(String text) {
        if (fEditor != null) {
            // Example: a base of LineWidth and a text of " (2 objects)" give "LineWidth (2
            // objects)"; a second call replaces that suffix.
            fEditor.setToolTipText(fBaseToolTip + text);
        }
    }

    public void setWidth(int width) {
        // Needs the editor to be set first. Only the width changes; the preferred height stays as
        // it was.
        final Dimension size = fEditor.getPreferredSize();
        size.width = width;
        fEditor.setPreferredSize(size);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (fEditor != null) {
            // The editor is enabled only when both the control and fEditorEnabled allow it, so an
            // editor turned off stays disabled while the control is enabled.
            fEditor.setEnabled(enabled && fEditorEnabled);
        }
    }

    /** Whether the editor takes edits while the control is enabled. */
    public void setEditorEnabled(boolean enabled) {
        fEditorEnabled = enabled;
        // Reapplies the current enabled state, so the new flag takes effect at once.
        setEnabled(isEnabled());
    }

    /**
     * Shows the property of the objects: their common value, MIXED_VALUES where they differ, and
     * nothing (disabled) without objects.
     */
    public void setObjects(Object[] objs) {
        if (objs == null || objs.length == 0) {
            runOnEventThread(new Runnable() {
                public void run() {
                    setValue(null);
                    setEnabled(false);
                }
            });
            return;
        }
        // Values are read on the caller's thread; applyChanges calls this on the MATLAB thread,
        // and only the display steps move to the event thread.
        final Object first = readValue(objs[0]);
        for (int i = 1; i < objs.length; i++) {
            // Objects.equals treats two nulls as equal. Example: LineWidth values 1, 1 and 2 stop
            // at the third object, which shows MIXED_VALUES without reading further.
            if (!Objects.equals(first, readValue(objs[i]))) {
                runOnEventThread(new Runnable() {
                    public void run() {
                        setValue(MIXED_VALUES);
                    }
                });
                // Mixed values still enable the control, so the user can set one value on all the
                // objects.
                initialize();
                return;
            }
        }
        // All the values are equal, so the first object is read again through initialize, which
        // lets subclass overrides such as the MATLAB choice lookup run.
        initialize(objs[0], fPropertyName);
    }

    private Object readValue(Object bean) {
        return BeanManager.getPropertyValue(bean, BeanManager.getProperty(bean, fPropertyName));
    }

    /** Shows the bean's value of the property, then enables the control. */
    public void initialize(Object bean, String property) {
        final Object value = BeanManager.getPropertyValue(bean, BeanManager.getProperty(bean, property));
        runOnEventThread(new Runnable() {
            public void run() {
                setValue(value);
            }
        });
        initialize();
    }

    /** The control has its objects' value: it takes edits. */
    protected void initialize() {
        runOnEventThread(new Runnable() {
            public void run() {
                setEnabled(true);
            }
        });
    }

    /** Shows the value; this is no edit of the user's. */
    protected void setValue(Object value) {
        // Set around setDisplayedValue, so editor listeners that fire from it at once skip the
        // change. fValue is stored too, so a later edit is compared with what is shown.
        fIgnoreEvents = true;
        try {
            fValue = value;
            setDisplayedValue(value);
        } finally {
            fIgnoreEvents = false;
        }
    }

    public abstract void setDisplayedValue(Object value);

    public abstract Object getDisplayedValue();

    /** An edit is done: when it changed the value, the listener applies it. */
    protected void propertyEditStopped() {
        final Object value = getDisplayedValue();
        // With no listener, or with no change, such as reselecting the shown item, nothing
        // happens.
        if (fListener == null || Objects.equals(value, fValue)) {
            return;
        }
        // Stored before the listener is told, so a second stop of the same edit, such as a focus
        // loss after Enter, is no change.
        fValue = value;
        fListener.editingStopped(new ChangeEvent(this));
    }

    /**
     * Sets the shown value on the objects, on the MATLAB thread; then shows what the objects took.
     */
    public void applyChanges(final Object[] objs) {
        // Taken on the calling thread before the MATLAB-thread work is queued, so later changes in
        // the editor don't alter what is written.
        final Object value = getDisplayedValue();
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                setPropertyOnMATLABThread(objs, value);
                // Reads all the objects again after writing. A value that objects refused shows
                // what they hold, or MIXED_VALUES when only some took it.
                setObjects(objs);
            }
        });
    }

    public void setPropertyOnMATLABThread(Object[] objs, Object val) {
        for (Object obj : objs) {
            try {
                // Each object is written on its own; a failure on one is logged, and the rest are
                // still set.
                BeanManager.setPropertyValue(obj, BeanManager.getProperty(obj, fPropertyName), val);
            } catch (RuntimeException e) {
                ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fPropertyName + "\")", e);
            }
        }
    }

    private static void runOnEventThread(Runnable r) {
        // Runs at once on the dispatch thread and is queued otherwise, so display steps keep the
        // order of their calls either way.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
