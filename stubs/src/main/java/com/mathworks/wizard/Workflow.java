/*
 * Stand-in for the installer wizard's workflow: the steps of one part of the wizard, and the
 * workflow that follows once they have run (null at the end).
 */
package com.mathworks.wizard;

import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.List;

public interface Workflow {
    List<Step> getSteps(PanelStepBuilder builder);

    Workflow getNextWorkflow();
}
