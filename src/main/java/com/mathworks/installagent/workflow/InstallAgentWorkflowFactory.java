/*
 * Declares one creation method per wizard stage, from the initial workflow through folder
 * selection to installation. AbstractBranchingInstallWorkflow passes this factory into
 * createNewBranch, so each stage makes its successor through it, and the models handed along carry
 * the user's choices from stage to stage.
 */
package com.mathworks.installagent.workflow;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.util.Properties;

/**
 * Makes the install agent's workflows, each of which makes the next through this factory.
 */
public interface InstallAgentWorkflowFactory {
    Workflow createInitialWorkflow(Model<Boolean> bundleLoadedModel, File libDir, File[] archiveDirs);

    Workflow createUserAppFolderSelectionWorkflow(Model<Installer> installerModel, Properties properties);

    Workflow createMCRFolderSelectionWorkflow(Installer installer, DefaultedModel<String> userAppFolderModel,
                                              Properties properties, InstallOption[] installOptions,
                                              Model<Boolean> isIncrementalModel);

    /**
     * The location arrives as a File rather than a model, so the stage uses the value passed when
     * it was made.
     */
    Workflow createInstallationWorkflow(Installer installer, File installLocation, InstallOption[] installOptions,
                                        Model<String> confirmationTextModel, Model<Boolean> atLeastOneMCRInstalled);
}
