/*
 * Base for the function-argument forms. It owns a grid-bag panel that subclasses fill row by row,
 * keeps the parent that is told about changes, and renders getParameterMap as call text.
 * Subclasses add rows while being constructed. initializePanel then stores the parent and runs the
 * first updatePanel, and getCode refreshes again before formatting.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JComponent;

public abstract class FixedPointFunctionAbstractPanel
    implements ComponentBuilder
{
    private static final int GAP = 6;

    private static final GridBagConstraints LABEL_CONSTRAINTS;
    private static final GridBagConstraints FIELD_CONSTRAINTS;
    private static final GridBagConstraints FULL_ROW_CONSTRAINTS;
    /**
     * Templates for the grid. Labels sit left-aligned in column 0 without stretching. Fields start
     * in column 1, fill horizontally, and take the rest of the row and all extra width. Full rows
     * span from column 0. GAP pixels separate cells.
     */
    static 
    {
        LABEL_CONSTRAINTS = new GridBagConstraints();
        LABEL_CONSTRAINTS.insets = new Insets(0, GAP, GAP, 0);
        LABEL_CONSTRAINTS.anchor = GridBagConstraints.WEST;
        LABEL_CONSTRAINTS.gridx = 0;
        LABEL_CONSTRAINTS.gridwidth = 1;
        LABEL_CONSTRAINTS.weightx = 0;

        FIELD_CONSTRAINTS = new GridBagConstraints();
        FIELD_CONSTRAINTS.insets = new Insets(0, GAP, GAP, GAP);
        FIELD_CONSTRAINTS.fill = GridBagConstraints.HORIZONTAL;
        FIELD_CONSTRAINTS.gridwidth = GridBagConstraints.REMAINDER;
        FIELD_CONSTRAINTS.gridx = 1;
        FIELD_CONSTRAINTS.weightx = 1;

            FULL_ROW_CONSTRAINTS = new GridBagConstraints();
        FULL_ROW_CONSTRAINTS.insets = new Insets(0, 0, GAP, 0);
        FULL_ROW_CONSTRAINTS.fill = GridBagConstraints.HORIZONTAL;
        FULL_ROW_CONSTRAINTS.gridwidth = GridBagConstraints.REMAINDER;
        FULL_ROW_CONSTRAINTS.gridx = 0;
        FULL_ROW_CONSTRAINTS.weightx = 1;
        FULL_ROW_CONSTRAINTS.anchor = GridBagConstraints.WEST;
    }

    private GridBagConstraints fLabelConstraints;
    private GridBagConstraints fFieldConstraints;
    private GridBagConstraints fFullRowConstraints;

    /**
     * Next free grid row. Every add call places its components on it and then advances it by one.
     */
    private int fGridY = 0;
    
    protected FixedPointFunctionInterface fParent;
    
    private final MJPanel fPanel;

    protected FixedPointFunctionAbstractPanel()
    {
        // Each panel clones the templates because addComponentPair and addComponent overwrite
        // gridy. GridBagLayout copies constraints on add, so one clone per kind is reused for
        // every row.
        fLabelConstraints = (GridBagConstraints) LABEL_CONSTRAINTS.clone();
        fFieldConstraints = (GridBagConstraints) FIELD_CONSTRAINTS.clone();
        fFullRowConstraints = (GridBagConstraints) FULL_ROW_CONSTRAINTS.clone();

        fPanel = new MJPanel();
        fPanel.putClientProperty("mwjavaguitest.instance", this);
        fPanel.setLayout(new GridBagLayout());
    }
    
    public JComponent getComponent()
    {
        return fPanel;
    }

    public abstract String getFunctionName();
    
    public abstract Map<String, String> getParameterMap();
    
    public abstract String getHelpFunction();

    public void initializePanel(FixedPointFunctionInterface parent)
    {
        fParent = parent;
        updatePanel();
    }

    public final void setFocusToFirstComponent()
    {
        setFocusToFirstComponent(fPanel);
    }
    
    /**
     * Searches children in add order, recursing into containers, and gives focus to the first
     * focusable component that is not a label. The break ends the scan of the container where it
     * is found.
     */
    private static void setFocusToFirstComponent(Container container)
    {
        for(Component component : container.getComponents())
        {
            if(component.isFocusable() && !(component instanceof MJLabel))
            {
                component.requestFocus();
                break;
            }
            else if(component instanceof Container)
            {
                setFocusToFirstComponent((Container) component);
            }
        }
    }

    /**
     * Before initializePanel the parent is null, so only the components refresh.
     */
    protected final void updatePanel()
    {
        updateComponents();
        if(fParent != null)
        {
            fParent.onUpdate();
        }
    }
    
    protected abstract void updateComponents();

    protected void addComponentPair(Component c1, Component c2)
    {
        fLabelConstraints.gridy = fGridY;
        fFieldConstraints.gridy = fGridY;

        fPanel.add(c1, fLabelConstraints);
        fPanel.add(c2, fFieldConstraints);

        fGridY ++;
    }
    
    protected void addComponent(Component c)
    {
        fFullRowConstraints.gridy = fGridY;

        fPanel.add(c, fFullRowConstraints);

        fGridY ++;
    }

    /**
     * Joins the map entries in order. Named entries start on a new continued line as 'Key', value,
     * while positional entries with the empty key after the first stay on the same line after a
     * comma, and empty values become []. For entries empty key→5, A→1, B→empty, the result is 5,
     * ...\n\t\t'A', 1, ...\n\t\t'B', []. An empty map gives an empty string.
     */
    public String getParameters()
    {
        String functionCall = "";
        
        // Create variable to track initial loop
        boolean isFirst = true;
        for(Map.Entry<String, String> current : getParameterMap().entrySet())
        {
            // Add comma after first loop
            if(isFirst == true)
            {
                isFirst = false;
            }
            else if(current.getKey().length() > 0)
            {
                functionCall += ", ...\n\t\t";
            }
            else
            {
                functionCall += ", ";
            }

            if(current.getKey().length() > 0)
            {
                functionCall += "'" + current.getKey() + "'" + ", ";
            }

            functionCall += current.getValue().length() == 0 ? "[]" : current.getValue();
        }
    
        return functionCall;
    }

    public String getCode()
    {
        // Refreshes first so visibility and the parent match the current selections, then wraps
        // the parameters in the function name and parentheses.
        updatePanel();
        return getFunctionName() + "(" + getParameters() + ")";
    }
}
