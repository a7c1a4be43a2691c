/*
 * Base for the install agent's wizard stages. Subclasses add their steps through addStep inside
 * construct, and pick their successor through evaluateWorkflow and createNewBranch. The steps and
 * the cached branch live in the instance, so going back and forward again reuses the same steps
 * and, while the key stays equal, the same next workflow with its state.
 */
package com.mathworks.installagent.workflow;

import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * A workflow whose steps are built once, when the wizard first asks for them, and whose next
 * workflow (its branch) depends on a key of the choices made in its steps: the branch is made
 * anew when the key has changed since it was last made (the user went back and chose otherwise).
 *
 * @param <T> the type of the branch key
 */
abstract class AbstractBranchingInstallWorkflow<T> implements Workflow {
    private final InstallCommandStepFactory commandStepFactory;
    private final InstallAgentWorkflowFactory workflowFactory;
    private final Properties properties;
    /**
     * Filled only by construct; stays empty until the first getSteps call.
     */
    private final List<Step> steps = new ArrayList<Step>();
    private T branchKey;
    private Workflow branch;

    AbstractBranchingInstallWorkflow(final InstallModelFactory modelFactory,
                                     final InstallCommandStepFactory commandStepFactory,
                                     final InstallAgentWorkflowFactory workflowFactory,
                                     final Properties properties) {
        this.commandStepFactory = commandStepFactory;
        this.workflowFactory = workflowFactory;
        this.properties = properties;
    }

    protected final void addStep(final Step step) {
        steps.add(step);
    }

    @Override
    public final List<Step> getSteps(final PanelStepBuilder builder) {
        // An empty list is the only sign that construct has not run, so a subclass that adds no
        // step gets construct called again on every getSteps.
        if (steps.isEmpty()) {
            construct(builder, commandStepFactory);
        }
        return Collections.unmodifiableList(steps);
    }

    @Override
    public final Workflow getNextWorkflow() {
        // Evaluated on every call, through a new wrapper over the shared properties, so the key
        // reflects the current choices.
        final T key = evaluateWorkflow(new InstallWizardProperties(properties));
        // Objects.equals treats two null keys as equal. Example: key "A" makes a branch, "A" again
        // returns that same branch, and "B" replaces it. A null branch is made again on every
        // call.
        if (branch == null || !Objects.equals(key, branchKey)) {
            branchKey = key;
            branch = createNewBranch(workflowFactory, properties);
        }
        return branch;
    }

    /** Adds the steps of this workflow. */
    protected abstract void construct(PanelStepBuilder builder, InstallCommandStepFactory factory);

    /** The key of the choices that the branch depends on. */
    protected abstract T evaluateWorkflow(InstallWizardProperties properties);

    /** The next workflow, or null at the end. */
    protected abstract Workflow createNewBranch(InstallAgentWorkflowFactory factory, Properties properties);
}
