package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.toolbox.distcomp.ui.desk.ParallelStatusIndicator;

import javax.swing.JPanel;

/**
 * Class for adding the "Matlab Pool" indicator to a component
 */
public class MatlabPoolIndicator {

    public static void addStatus(JPanel target) {
        // Delegates entirely to ParallelStatusIndicator with the same target panel.
        ParallelStatusIndicator.addStatus(target);
    }
}
