/*
 * Only sets the theme's combo-box font on a JList over the given model; nothing else differs from
 * JList.
 */
package com.mathworks.toolstrip.components;

import com.mathworks.toolstrip.plaf.ToolstripTheme;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List in the toolstrip's font, as shown in a toolstrip combo box's popup.
 */
public class TSList extends JList {
    public TSList(ListModel model) {
        super(model);
        setFont(ToolstripTheme.getInstance().getTSComboBoxFont());
    }
}
