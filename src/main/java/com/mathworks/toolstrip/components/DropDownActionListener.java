/*
 * Listener that SplitButtonModel fires when its drop-down part is released while armed.
 */
package com.mathworks.toolstrip.components;

import java.awt.event.ActionEvent;
import java.util.EventListener;

/**
 * Told when the drop-down part of a split button is clicked.
 */
public interface DropDownActionListener extends EventListener {
    void dropDownActionPerformed(ActionEvent event);
}
