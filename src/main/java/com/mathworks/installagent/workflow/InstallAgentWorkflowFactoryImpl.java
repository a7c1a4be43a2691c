/*
 * Creates each stage of the Install Agent wizard and chains them: initial workflow, then user
 * application folder selection, then MCR folder selection, then installation. Each stage it builds
 * except installation receives this factory, so it asks the same instance for the next stage.
 * Injected dependencies such as the registry, the MCR icon, the ValidatedFik and the user
 * application settings are handed to whichever stage needs them. initialProperties is built once,
 * in the constructor, from three keys of the injected Properties.
 */
package com.mathworks.installagent.workflow;

import com.google.inject.Inject;
import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installagent.UserAppInstallationProperties;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.installwizard.model.InstallWizardProperties;
import com.mathworks.instutil.Registry;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.Model;

import java.io.File;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Factory for InstallAgent workflows.
 */
public class InstallAgentWorkflowFactoryImpl implements InstallAgentWorkflowFactory {
    private final InstallModelFactory modelFactory;
    private final InstallCommandStepFactory commandStepFactory;
    /**
     * Created by the model factory and filled in the constructor; its properties become the
     * initial workflow's properties.
     */
    private final InstallWizardProperties initialProperties;
    private final Registry registry;
    private final ValidatedFik validatedFik;
    private final UserAppInstallationProperties userAppInstallationProperties;
    private final ImageIcon mcrImageIcon;

    /**
     * Guice builds this through constructor injection, supplying every argument from its bindings.
     */
    @Inject
    public InstallAgentWorkflowFactoryImpl(final InstallModelFactory modelFactory,
                                           final InstallCommandStepFactory commandStepFactory,
                                           final Properties properties,
                                           final Registry registry,
                                           final ValidatedFik validatedFik,
                                           final UserAppInstallationProperties userAppInstallationProperties,
                                           final ImageIcon mcrImageIcon) {
        this.userAppInstallationProperties = userAppInstallationProperties;
        this.modelFactory = modelFactory;
        this.commandStepFactory = commandStepFactory;
        this.registry = registry;
        // Must come after modelFactory is assigned, since it is read through this.modelFactory.
        this.initialProperties = this.modelFactory.createProperties();
        // Properties.getProperty returns null for an absent key, so a missing LWS, AWS or
        // activation properties file entry is passed on as null.
        final String lws = properties.getProperty(PropertyKey.LWS.get());
        this.initialProperties.setLWS(lws);
        this.initialProperties.setAWS(properties.getProperty(PropertyKey.AWS.get()));
        this.initialProperties.setPropertiesFile(properties.getProperty(PropertyKey.ACTIVATION_PROPERTIES_FILE.get()));
        this.validatedFik = validatedFik;
        this.mcrImageIcon = mcrImageIcon;
    }

    @Override
    public Workflow createInitialWorkflow(final Model<Boolean> bundleLoadedModel, final File libDir, final File[] archiveDirs) {
        // Each call builds a new InitialWorkflow from the current initialProperties and user
        // application settings, passing this factory so that workflow can later create the folder
        // selection branch.
        return new InitialWorkflow(bundleLoadedModel, modelFactory, commandStepFactory, this, libDir, archiveDirs,
                initialProperties.getProperties(), userAppInstallationProperties.getUserIcons(),
                userAppInstallationProperties.getApplicationName(),
                userAppInstallationProperties.getWelcomePanelText(), validatedFik);
    }

    @Override
    public Workflow createInstallationWorkflow(final Installer installer,
                                               final File installLocation,
                                               final InstallOption[] installOptions,
                                               final Model<String> confirmationTextModel,
                                               final Model<Boolean> atLeastOneMCRInstalled) {
        // Unlike the other stages, InstallationWorkflow is not given this factory; the
        // confirmation text and atLeastOneMCRInstalled models come from the MCR folder selection
        // stage.
        return new InstallationWorkflow(
                modelFactory,
                commandStepFactory,
                installer,
                installLocation,
                installOptions,
                confirmationTextModel,
                userAppInstallationProperties, 
                atLeastOneMCRInstalled);
    }
    
    @Override
    public Workflow createUserAppFolderSelectionWorkflow(final Model<Installer> installerModel,
                                                         final Properties properties) {
        // installerModel is passed as a model, not its value, so the new workflow reads whatever
        // installer the model holds when it asks.
        return new UserAppFolderSelectionWorkflow(
                installerModel, modelFactory, commandStepFactory, this, userAppInstallationProperties, properties);
    }

    @Override
    public Workflow createMCRFolderSelectionWorkflow(final Installer installer,
                                                 final DefaultedModel<String> userAppFolderModel,
                                                 final Properties properties,
                                                 final InstallOption[] installOptions,
                                                 final Model<Boolean> isIncrementalModel) {
        // Only this stage receives the registry and the MCR icon. It also gets the user
        // application folder model and isIncrementalModel from the previous stage.
        return new MCRFolderSelectionWorkflow(
                installer,
                modelFactory,
                commandStepFactory,
                this,
                userAppFolderModel,
                userAppInstallationProperties,
                properties, 
                registry, 
                mcrImageIcon, 
                installOptions, 
                isIncrementalModel);
    }
}
