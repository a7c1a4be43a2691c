/*
 * Stand-in for the host's Swing extensions: a combo box that sets itself up through doDefaultSetup.
 * The host's safety, escape, resize and selection listeners keep its popup in step with the desktop;
 * here they do nothing.
 */
package com.mathworks.mwswing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class MJComboBox extends JComboBox {
    public MJComboBox() {
        doDefaultSetup();
    }

    public MJComboBox(ComboBoxModel model) {
        super(model);
        doDefaultSetup();
    }

    public MJComboBox(Object[] items) {
        super(items);
        doDefaultSetup();
    }

    public MJComboBox(Vector items) {
        super(items);
        doDefaultSetup();
    }

    public MJComboBox(java.util.List items) {
        this(new Vector(items));
    }

    protected void doDefaultSetup() {
        addSafetyListeners();
        installEscapeListener();
    }

    public void super_updateUI() {
        super.updateUI();
    }

    protected void addSafetyListeners() {
    }

    protected void installEscapeListener() {
    }

    protected ComponentListener createResizeListener() {
        return new ComponentAdapter() {
        };
    }

    protected ItemListener createSelectionListener() {
        return event -> { };
    }
}
