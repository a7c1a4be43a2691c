/*
 * Ends the wizard. construct adds three steps in a fixed order: the confirmation, then the
 * installer's step for the chosen options and location, then the finish panel. There is no next
 * workflow.
 */
package com.mathworks.installagent.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.installagent.UserAppInstallationProperties;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

/**
 * The last workflow: the user confirms the installation, the products chosen are installed into
 * the runtime folder, and the finish panel closes the wizard.
 */
final class InstallationWorkflow extends AbstractBranchingInstallWorkflow<Boolean> {
    private final Installer installer;
    private final File installLocation;
    private final InstallOption[] installOptions;
    private final Model<String> confirmationTextModel;
    private final UserAppInstallationProperties userAppInstallationProperties;
    private final Model<Boolean> atLeastOneMCRInstalled;

    InstallationWorkflow(final InstallModelFactory modelFactory,
                         final InstallCommandStepFactory commandStepFactory,
                         final Installer installer,
                         final File installLocation,
                         final InstallOption[] installOptions,
                         final Model<String> confirmationTextModel,
                         final UserAppInstallationProperties userAppInstallationProperties,
                         final Model<Boolean> atLeastOneMCRInstalled) {
        // A null factory and an empty Properties are enough, because createNewBranch never uses
        // them and evaluateWorkflow ignores its argument.
        super(modelFactory, commandStepFactory, null, new Properties());
        this.installer = installer;
        this.installLocation = installLocation;
        // Stores a copy of the array, so later changes to the caller's array don't change what the
        // install step receives.
        this.installOptions = installOptions.clone();
        this.confirmationTextModel = confirmationTextModel;
        this.userAppInstallationProperties = userAppInstallationProperties;
        this.atLeastOneMCRInstalled = atLeastOneMCRInstalled;
    }

    @Override
    protected void construct(final PanelStepBuilder builder, final InstallCommandStepFactory factory) {
        addStep(builder.createConfirmationPanelStep(confirmationTextModel));
        addStep(factory.createInstallStep(installer, installLocation, installOptions));
        // Only the application name is read from the bundle properties, once, when getSteps first
        // runs; atLeastOneMCRInstalled is passed on as a model, not as a value.
        addStep(builder.createFinishPanelStep(userAppInstallationProperties.getApplicationName(), atLeastOneMCRInstalled));
    }

    @Override
    protected Boolean evaluateWorkflow(final InstallWizardProperties properties) {
        // The key is constant, so the branch is never made again because of a different choice.
        return Boolean.TRUE;
    }

    @Override
    protected Workflow createNewBranch(final InstallAgentWorkflowFactory factory, final Properties properties) {
        // Because the branch stays null, getNextWorkflow calls this on every call and always
        // returns null.
        return null;
    }
}
