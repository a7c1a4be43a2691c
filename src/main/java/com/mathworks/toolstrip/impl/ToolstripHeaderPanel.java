package com.mathworks.toolstrip.impl;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.DefaultToolstrip;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.accessories.Resources;
import com.mathworks.toolstrip.plaf.ToolstripHeaderUI;
import com.mathworks.toolstrip.plaf.ToolstripIcons;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The header panel of the DefaultToolstrip component.
 */
public class ToolstripHeaderPanel extends JPanel implements AttributeChangeListener {

    private DefaultToolstrip fToolstrip;
    private JButton fCollapseButton;

    public ToolstripHeaderPanel(DefaultToolstrip toolstrip) {
        // A null layout manager means this panel does not position its children itself.
        super((LayoutManager)null);
        fToolstrip = toolstrip;
        setName("toolstrip.header");
        putClientProperty("temporary-focus-owner", true);

        // add a standalone collapse button next to the tabs
        fCollapseButton = getCollapseButton();
        // The tab-neighbor argument 4 must match the value used when the button is re-added in
        // attributeChange.
        fToolstrip.addTabNeighbor(fCollapseButton, 4);
        // Syncs icon and tooltip with the current state at once. Without this, the button keeps
        // the action's COLLAPSE_UP icon and has no tooltip until the first STATE change.
        updateCollapseButton((Toolstrip.State)fToolstrip.getAttribute(Toolstrip.STATE));

        // listen to attribute changes so that the collapse button updates when the state changes or collapsable changes
        fToolstrip.addAttributeChangeListener(this);
    }

    /**
     * Add a new tab component for the tab at the specified index
     * @param index represents the 0-based index of the tab in the visible tab list
     * @param toolstripTab the model
     * @return the wrapper component for the tab
     */
    public JComponent addTab(int index, ToolstripTab toolstripTab) {
        // add returns the component it added, so this returns the HeaderTab built by the delegate.
        // getUI() must be a ToolstripHeaderUI.
        return (JComponent)add(((ToolstripHeaderUI)getUI()).createTab(toolstripTab), index);
    }

    /**
     * Remove the tab component for the tab at the specified index
     * @param index represents the 0-based index of the tab in the visible tab list
     * @param toolstripTab the model
     */
    public void removeTab(int index, ToolstripTab toolstripTab) {
        // getComponent throws for an index outside the child list. The cast throws if that child
        // is not a HeaderTab.
        ToolstripHeaderUI.HeaderTab tab = (ToolstripHeaderUI.HeaderTab)getComponent(index);
        // Rejects a tab whose client is a different model, so a stale index cannot remove the
        // wrong tab.
        Preconditions.checkArgument(tab != null && tab.getClient() == toolstripTab,
                "Invalid index %s when removing %s", index, toolstripTab);

        remove(index);
    }

    /**
     * Get the toolstrip model component
     * @return the component
     */
    public DefaultToolstrip getToolstrip() {
        return fToolstrip;
    }

    /**
     * Relinquishes focus from the selected tab
     */
    public void relinquishFocus() {
        ((ToolstripHeaderUI)getUI()).relinquishFocus();
    }

    @Override
    public String getUIClassID() {
        // UIManager key used to find the delegate; it must match the registered entry.
        return "Toolstrip.ToolstripHeaderUI";
    }

    /**
     * Create the collapse button
     * @return the button
     */
    private JButton getCollapseButton() {
        // create the action that the button performs
        Action collapseAction = new AbstractAction("Collapse", ToolstripIcons.COLLAPSE_UP.getIcon()) {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // EXPANDED becomes COLLAPSED. COLLAPSED and EXPANDED_AS_POPUP both become
                // EXPANDED. Any other or null state leaves the toolstrip unchanged.
                Toolstrip.State state = (Toolstrip.State)fToolstrip.getAttribute(Toolstrip.STATE);
                if(state == Toolstrip.State.EXPANDED) {
                    // change the state of the toolstrip to collapsed
                    fToolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.COLLAPSED);
                } else if (state == Toolstrip.State.COLLAPSED || state == Toolstrip.State.EXPANDED_AS_POPUP){
                    // change the state of the toolstrip to expanded
                    fToolstrip.setAttribute(Toolstrip.STATE, Toolstrip.State.EXPANDED);
                }
            }
        };

        // create the button
        MJButton collapseButton = new MJButton(collapseAction);
        MJToolBar.configureButton(collapseButton);
        collapseButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        collapseButton.setAlignmentY(Component.CENTER_ALIGNMENT);
        // Fixed size of icon plus 4 px on each side, so a 16x16 icon gives a 24x24 button. Min and
        // max equal preferred, so layouts cannot stretch or shrink it.
        collapseButton.setPreferredSize(new Dimension(ToolstripIcons.COLLAPSE_UP.getIcon().getIconWidth() + 8, ToolstripIcons.COLLAPSE_UP.getIcon().getIconHeight() + 8));
        collapseButton.setMaximumSize(collapseButton.getPreferredSize());
        collapseButton.setMinimumSize(collapseButton.getPreferredSize());
        collapseButton.setOpaque(false);
        collapseButton.setName("toolstrip.header.collapseButton");
        return collapseButton;
    }

    @Override
    public void attributeChange(AttributeChangeEvent attributeChangeEvent) {
        // Attribute keys are compared by identity, so they must be the shared constants.
        if(attributeChangeEvent.getAttribute() == Toolstrip.STATE) {
            updateCollapseButton((Toolstrip.State)attributeChangeEvent.getNewValue());
        } else if(attributeChangeEvent.getAttribute() == DefaultToolstrip.COLLAPSABLE) {
            // Unboxing a null new value throws NullPointerException.
            Boolean newCollapsable = (Boolean)attributeChangeEvent.getNewValue();
            if(newCollapsable) {
                fToolstrip.addTabNeighbor(fCollapseButton, 4);
                // Icon and tooltip are set again from the current state whenever the button is put
                // back.
                updateCollapseButton((Toolstrip.State)fToolstrip.getAttribute(Toolstrip.STATE));
            } else {
                fToolstrip.removeTabNeighbor(fCollapseButton);
            }
        }
    }

    /**
     * Only these three states change the button; null or other states leave icon and tooltip as
     * they were.
     */
    private void updateCollapseButton(Toolstrip.State state) {
        if(state == Toolstrip.State.EXPANDED) {
            fCollapseButton.setIcon(ToolstripIcons.COLLAPSE_UP.getIcon());
            fCollapseButton.setToolTipText(Resources.getString("menuitem.CollapseToolstrip"));
        } else if (state == Toolstrip.State.COLLAPSED || state == Toolstrip.State.EXPANDED_AS_POPUP){
            fCollapseButton.setIcon(ToolstripIcons.COLLAPSE_DOWN.getIcon());
            fCollapseButton.setToolTipText(Resources.getString("menuitem.ExpandToolstrip"));
        }
    }

}
