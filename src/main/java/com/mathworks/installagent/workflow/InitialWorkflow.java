/*
 * Runs the first stage of the Install Agent wizard. It checks that the resource bundle loaded,
 * sets the window icons, loads native libraries from libDir and starts reading archives. It then
 * shows the welcome panel with a proxy connect step, builds the installer and runs the MCR
 * component steps. The steps share installerModel and webServiceStatusModel, so later steps see
 * what earlier ones stored. createNewBranch hands the same installerModel to the user application
 * folder selection workflow that follows.
 */
package com.mathworks.installagent.workflow;

import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installagent.InstallAgentResourceKeys;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.command.WebServiceStatus;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.awt.Image;
import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Initial workflow for Install Agent
 */
final class InitialWorkflow extends AbstractBranchingInstallWorkflow<Boolean> {
    private final File libDir;
    private final File[] archiveDirs;
    private final Model<Boolean> bundleLoadedModel;
    private final List<Image> userIcons;
    private final String applicationName;
    private final String welcomePanelText;
    /**
     * Starts empty; both build-installer steps, the three MCR component steps and the next branch
     * all receive this same model.
     */
    private final Model<Installer> installerModel;
    /**
     * Starts empty and is shared only by the three MCR component steps in construct.
     */
    private final Model<WebServiceStatus> webServiceStatusModel;
    /**
     * Wraps the ValidatedFik passed in, so both build-installer steps can take it as a model.
     */
    private final Model<ValidatedFik> validatedFik;

    InitialWorkflow(final Model<Boolean> bundleLoadedModel,
                    final InstallModelFactory modelFactory,
                    final InstallCommandStepFactory commandStepFactory,
                    final InstallAgentWorkflowFactory workflowFactory,
                    final File libDir,
                    final File[] archiveDirs,
                    final Properties properties,
                    final List<Image> userIcons,
                    final String applicationName,
                    final String welcomePanelText,
                    final ValidatedFik validatedFik) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.bundleLoadedModel = bundleLoadedModel;
        this.userIcons = userIcons;
        this.libDir = libDir;
        // Copied so later changes to the caller's array do not alter which archive directories are
        // read.
        this.archiveDirs = archiveDirs.clone();
        this.applicationName = applicationName;
        this.welcomePanelText = welcomePanelText;
        this.installerModel = new ModelImpl<>();
        this.validatedFik = new ModelImpl<>(validatedFik);
        this.webServiceStatusModel = new ModelImpl<>();
    }

    @Override
    protected void construct(final PanelStepBuilder builder, final InstallCommandStepFactory factory) {
        // The bundle flag is read once, when construct runs, so this check gets the value at that
        // moment and not a later one.
        addStep(factory.createValidStateCheck(bundleLoadedModel.get(),
                InstallAgentResourceKeys.BUNDLE_ERROR.getString(),
                InstallAgentResourceKeys.BUNDLE_ERROR_TITLE.getString()));
        addStep(factory.createSetFrameImagesStep(userIcons));
        addStep(factory.createLoadNativeLibrariesStep(libDir.getAbsolutePath()));
        addStep(factory.createStartReadingArchivesStep(archiveDirs));
        // The proxy connect step is given to the welcome panel step instead of being added as a
        // step of its own.
        addStep(builder.buildInstallAgentWelcomeStep(
                factory.createProxyConnectToServicesStep(),
                applicationName,
                welcomePanelText));
        addStep(factory.createCheckInstallerRequirementsStep());
        addStep(factory.createFinishReadingArchivesStep());
        // Placed after archive reading finishes; the installer goes into installerModel, which the
        // MCR component steps below also take.
        addStep(factory.createBuildInstallerStepForInstallAgent(validatedFik, installerModel));
        addStep(factory.createCheckForLatestMCRComponentsStep(webServiceStatusModel, installerModel));
        addStep(factory.createGetLatestMCRComponentsStep(webServiceStatusModel, installerModel));
        addStep(factory.createCheckIfOnlineAndWebServiceUpStep(webServiceStatusModel, installerModel));
        // Build the installer again after the MCR component steps
        addStep(factory.createBuildInstallerStepForInstallAgent(validatedFik, installerModel));
    }

    @Override
    protected Boolean evaluateWorkflow(final InstallWizardProperties properties) {
        // Reports the same bundle-loaded flag that the first step checks.
        return bundleLoadedModel.get();
    }
    
    @Override
    protected Workflow createNewBranch(final InstallAgentWorkflowFactory factory, final Properties properties) {
        // The next stage shares installerModel, so it sees the installer built by the last step of
        // construct.
        return factory.createUserAppFolderSelectionWorkflow(installerModel, properties);
    }
}
