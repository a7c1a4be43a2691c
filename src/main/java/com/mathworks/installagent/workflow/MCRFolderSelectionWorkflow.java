/*
 * Runs the stage that picks where MCR products go, after the user application folder is chosen.
 * construct shows either an already-installed panel or a folder chooser. It then validates the MCR
 * folder for characters, root, creation, write access, overwrite, space, and product family and
 * version. Last come the incremental-installation step and product selection with confirmation
 * text. The shared models, mainly mcrFolderModel, isIncrementalModel, atLeastOneMCRInstalled and
 * confirmationTextModel, carry the results into the installation workflow made by createNewBranch.
 */
package com.mathworks.installagent.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.installagent.UserAppInstallationProperties;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.instutil.Registry;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Folder selection and product selection. This is after installer parameters are validated, installer is built,
 * user application folder has already been selected
 *
 */
final class MCRFolderSelectionWorkflow extends AbstractBranchingInstallWorkflow<String> {
    private final Installer installer;
    /**
     * Owned by the user application folder stage and read here only in evaluateWorkflow.
     */
    private DefaultedModel<String> userAppFolderModel;
    private final UserAppInstallationProperties userAppInstallationProperties;
    private final InstallOption[] installOptions;
    /**
     * Built from the installer's available products; the validation steps check it, and
     * createNewBranch turns its value into the install location.
     */
    private final DefaultedModel<String> mcrFolderModel;
    /**
     * Wraps mcrFolderModel with the available products. The panels and the invalid-character check
     * use this model; the other checks use mcrFolderModel.
     */
    private final DefaultedModel<String> mcrDisplayedFolderModel;
    private final FileSystem mcrFileSystem;
    private final ImageIcon mcrImageIcon;
    private final InstallWizardContext installwizardContext;
    /**
     * Computed from the context, registry and installer, and read once in construct to pick the
     * first panel.
     */
    private final Model<Boolean> isMCRInstalled;
    /**
     * Comes from the user application stage and is passed to the already-installed panel, the
     * incremental step and the product selection step.
     */
    private final Model<Boolean> isIncrementalModel;
    /**
     * Starts false; passed to product selection and then on to the installation workflow.
     */
    private final Model<Boolean> atLeastOneMCRInstalled;
    private final Model<String> confirmationTextModel;

    MCRFolderSelectionWorkflow(final Installer installer,
                               final InstallModelFactory modelFactory,
                               final InstallCommandStepFactory commandStepFactory,
                               final InstallAgentWorkflowFactory workflowFactory,
                               final DefaultedModel<String> userAppFolderModel,
                               final UserAppInstallationProperties userAppInstallationProperties,
                               final Properties properties,
                               final Registry registry,
                               final ImageIcon mcrImageIcon,
                               final InstallOption[] installOptions, 
                               final Model<Boolean> isIncrementalModel) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.installer = installer;
        this.userAppFolderModel = userAppFolderModel;
        this.userAppInstallationProperties = userAppInstallationProperties;
        this.isIncrementalModel = isIncrementalModel;
        this.installOptions = installOptions;
        this.mcrFolderModel = modelFactory.createInstallFolderModel(installer.getAvailableProducts());
        this.mcrDisplayedFolderModel = modelFactory.createDisplayedFolderModel(mcrFolderModel, installer.getAvailableProducts());
        this.mcrFileSystem = modelFactory.createFileSystem(installer, mcrFolderModel);        
        // One context is shared by the installed-status model and the product selection step.
        this.installwizardContext = modelFactory.createContext();
        this.isMCRInstalled = modelFactory.createMCRInstallStatusModel(installwizardContext, registry, installer);
        this.mcrImageIcon = mcrImageIcon;
        this.atLeastOneMCRInstalled = new ModelImpl<>(false);
        this.confirmationTextModel = new ModelImpl<>();
    }

    @Override
    protected final void construct(final PanelStepBuilder builder, final InstallCommandStepFactory factory) {
    	// The panel is chosen when construct runs, so a later change to the installed status does
    	// not swap it.
    	if (isMCRInstalled.get()) {
    		addStep(builder.createMCRAlreadyInstalledPanelStep(mcrImageIcon, mcrDisplayedFolderModel, isIncrementalModel));
    	}
    	else {
    		addStep(builder.createMCRFolderSelectionPanelStep(mcrDisplayedFolderModel, mcrFileSystem, mcrImageIcon));
    	}
		// Most checks use the real folder model, but the invalid-character check uses the
		// displayed one, the same split as in the user application stage.
		addStep(factory.createCheckPathForNonEnglishCharactersStep(mcrFolderModel));
		addStep(factory.createCheckPathForInvalidCharactersStep(mcrDisplayedFolderModel));
		addStep(factory.createVerifyRootDirectoryStep(mcrFolderModel));
		// Creation follows the path checks, so the write-permission, overwrite and space checks
		// run after the folder has been created.
		addStep(factory.createCreateFolderIfItDoesNotAlreadyExistStep(mcrFolderModel));
		addStep(factory.createCheckWritePermissionsStep(mcrFolderModel));
		addStep(factory.createCheckIfOverwriteImpossibleStep(mcrFolderModel, installer));
		addStep(factory.createWarnIfNotEnoughAvailableSpaceStep(mcrFileSystem));
		addStep(factory.createCheckProductFamilyAndVersionStep(mcrFolderModel, installer));
		// Receives isIncrementalModel, the same model passed to the product selection step below
		// and to the already-installed panel.
		addStep(factory.createIsIncrementalInstallationStep(userAppInstallationProperties.getRequiredMCRProductIdentifiers(), 
															    		            mcrFolderModel,
				                                                                    installer, isIncrementalModel));
		// Last step; shares confirmationTextModel and atLeastOneMCRInstalled with the installation
		// workflow built by createNewBranch.
		addStep(factory.createMCRProductSelectionAndGetConfirmationTextStep(
				installer, mcrFolderModel, installwizardContext, 
				isIncrementalModel, 
				userAppInstallationProperties.getRequiredMCRProductIdentifiers(), 
				userAppInstallationProperties.getApplicationName(), 
				userAppInstallationProperties.getUserAppInstallLocationModel(),
				mcrFileSystem, atLeastOneMCRInstalled, confirmationTextModel));
    }

    @Override
    protected final String evaluateWorkflow(final InstallWizardProperties properties) {
        // Joins both folder paths with no separator, so a change to either folder changes the
        // result; for example "/opt/app" and "/opt/mcr" give "/opt/app/opt/mcr", and a null value
        // appears as the text null.
        return userAppFolderModel.get() + mcrFolderModel.get();
    }

    @Override
    protected Workflow createNewBranch(final InstallAgentWorkflowFactory factory,
                                       final Properties properties) {
        // The MCR folder is read when the branch is created, so the installation workflow gets the
        // folder chosen at that point.
        return factory.createInstallationWorkflow(
        		installer, 
        		new File(mcrFolderModel.get()), 
        		installOptions, 
        		confirmationTextModel, 
        		atLeastOneMCRInstalled);
    }

}
