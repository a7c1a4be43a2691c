/*
 * Runs the stage that picks the user application folder and the desktop shortcut option. It then
 * validates that folder and checks that the installer offers products. The constructor asks the
 * installer for its install options with no products selected, so installerModel must already hold
 * an installer. It also creates mcrFolderModel and isIncrementalModel for the
 * incremental-installation check. createNewBranch passes installOptions, userAppFolderModel and
 * isIncrementalModel to the MCR folder selection stage.
 */
package com.mathworks.installagent.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.Product;
import com.mathworks.installagent.UserAppInstallationProperties;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.util.Properties;

/**
 * This class chooses a folder for user application and optionally a desktop shortcut. No product selection but validates it.
 * also calculates required disk spaces into account.
 * Always treats selected folder as a root directory.
 * The next branch in this workflow is to allow user to select folder for MCR/other products based on required installer
 *
 */
final class UserAppFolderSelectionWorkflow extends AbstractBranchingInstallWorkflow<String> {
    /**
     * Shared zero-length array standing for no product selected, used both for install options and
     * for the displayed folder model.
     */
    private static final Product[] EMPTY_PRODUCTS = new Product[0];

    private final DefaultedModel<String> userAppFolderModel;
    private final DefaultedModel<String> userAppDisplayedFolderModel;
    private final FileSystem userAppFileSystem;
    /**
     * Set only when the installer offers a DESKTOP_SHORTCUT option.
     */
    private InstallOptionModel desktopShortcutOption;
    private final Model<Installer> installerModel;
    private final UserAppInstallationProperties userAppInstallationProperties;
    /**
     * Options for an empty product selection, passed on unchanged to the next stage.
     */
    private final InstallOption[] installOptions;
    /**
     * Created here only for the incremental-installation check; the MCR stage builds its own
     * folder model.
     */
    private final DefaultedModel<String> mcrFolderModel;
    private final Model<Boolean> isIncrementalModel;

    UserAppFolderSelectionWorkflow(final Model<Installer> installerModel,
                    final InstallModelFactory modelFactory,
                    final InstallCommandStepFactory commandStepFactory,
                    final InstallAgentWorkflowFactory workflowFactory,
                    final UserAppInstallationProperties userAppInstallationProperties,
                    final Properties properties) {
        super(modelFactory, commandStepFactory, workflowFactory, properties);
        this.installerModel = installerModel;
        this.userAppInstallationProperties = userAppInstallationProperties;
        // installerModel.get() must return an installer at this point.
        this.installOptions = installerModel.get().getInstallOptionsForCurrentProductSelection(EMPTY_PRODUCTS);
        for (final InstallOption option : installOptions) {
            switch (option.getType()) {
                case DESKTOP_SHORTCUT:
                    this.desktopShortcutOption = modelFactory.createDesktopOptionModel(option);
                    break;
                case START_MENU_SHORTCUT:
                    // The start-menu model is not kept; it is created and selected at once, and
                    // only the desktop option is later passed to a panel.
                    modelFactory.createStartMenuOptionModel(option).setSelected(true);
                    break;
                // Any other option type is left as it is.
                default:
            }
        }

		userAppFolderModel = modelFactory.createUserAppFolderModel(userAppInstallationProperties.getUserAppInstallLocationModel());
        userAppDisplayedFolderModel = modelFactory.createDisplayedFolderModel(userAppFolderModel, EMPTY_PRODUCTS);
        // Sized from the user application's uncompressed size, which the space warning in
        // construct uses.
        userAppFileSystem = modelFactory.createUserAppFileSystem(userAppInstallationProperties.getUserAppUncompressedSize(), userAppFolderModel);
		mcrFolderModel = modelFactory.createInstallFolderModel(installerModel.get().getAvailableProducts()); 
		isIncrementalModel = new ModelImpl<>(false);
    }

    @Override
    protected final void construct(final PanelStepBuilder builder, final InstallCommandStepFactory factory) {
        // The checks that follow run in order on the chosen folder: path characters, root,
        // creation, write access, then available space.
        addStep(builder.buildUserAppFolderSelectionStep(userAppDisplayedFolderModel, userAppFileSystem, desktopShortcutOption, false));
        addStep(factory.createCheckPathForNonEnglishCharactersStep(userAppFolderModel));
        addStep(factory.createCheckPathForInvalidCharactersStep(userAppDisplayedFolderModel));
        addStep(factory.createVerifyRootDirectoryStep(userAppFolderModel));
		addStep(factory.createCreateFolderIfItDoesNotAlreadyExistStep(userAppFolderModel));
		addStep(factory.createCheckWritePermissionsStep(userAppFolderModel));
		addStep(factory.createWarnIfNotEnoughAvailableSpaceStep(userAppFileSystem));
		addStep(factory.createCheckIfNoProductsStep(installerModel));
		// Uses installerModel.get() at the time construct runs, and the local mcrFolderModel
		// rather than one the user chose.
		addStep(factory.createIsIncrementalInstallationStep(userAppInstallationProperties.getRequiredMCRProductIdentifiers(), 
																     				 			                    mcrFolderModel,
																						                    installerModel.get(), isIncrementalModel));        
    }

    @Override
    protected final String evaluateWorkflow(final InstallWizardProperties properties) {
        // Returns this stage's MCR folder model value, not the user application folder.
        return mcrFolderModel.get();
    }
    
    @Override
    protected Workflow createNewBranch(final InstallAgentWorkflowFactory factory, final Properties properties) {
		// Hands on the same folder and incremental models, so the next stage reads the values set
		// here.
		return factory.createMCRFolderSelectionWorkflow(installerModel.get(), userAppFolderModel, properties, installOptions, isIncrementalModel);
    }

}
