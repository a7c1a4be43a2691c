/*
 * Wires the install agent with Guice: it binds the platform, fik validation and user-app command
 * factory, and provides the workflow, resource retriever and post-install commands. A singleton
 * UserAppInstallationProperties, loaded from the install-bundle path in Properties, is shared by
 * most providers. The validity of that bundle decides both the workflow model's state and whether
 * a deploy command is produced. The commands provided under "PostInstallCommands" reach
 * InstallAgentInstallConfiguration through its optional named setter.
 */
package com.mathworks.installagent;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.mathworks.install.ValidatedFik;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.command.Command;
import com.mathworks.installagent.command.UserAppInstallationCommandFactory;
import com.mathworks.installagent.command.UserAppInstallationCommandFactoryImpl;
import com.mathworks.installagent.workflow.InstallAgentWorkflowFactory;
import com.mathworks.installagent.workflow.InstallAgentWorkflowFactoryImpl;
import com.mathworks.installwizard.command.InstallCommandStepFactory;
import com.mathworks.installwizard.model.InstallModelFactory;
import com.mathworks.instutil.FolderUtils;
import com.mathworks.instutil.JNIException;
import com.mathworks.instutil.Platform;
import com.mathworks.instutil.PlatformImpl;
import com.mathworks.instutil.Registry;
import com.mathworks.instutil.system.HostIdProvider;
import com.mathworks.instutil.system.HostIdProviderImpl;
import com.mathworks.wizard.ImageResourceRetriever;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.ResourceRetriever;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class InstallAgentInstallerModule extends AbstractModule {
    private final ResourceRetriever resourceRetriever;
    private static final String ARCHIVES = "archives";
    static final String POST_INSTALL_COMMANDS = "PostInstallCommands";

    /**
     * The given retriever is wrapped by provideResourceRetriever, and provideWorkflowFactory also
     * reads the main image from it directly.
     */
    InstallAgentInstallerModule(ResourceRetriever resourceRetriever) {
        this.resourceRetriever = resourceRetriever;
    }

    @Override
    protected void configure() {
        bind(ValidatedFik.class).to(ValidatedFikInstallAgent.class);
        // toInstance binds one PlatformImpl that is shared by every injection of Platform.
        bind(Platform.class).toInstance(new PlatformImpl());
        bind(UserAppInstallationCommandFactory.class).toInstance(new UserAppInstallationCommandFactoryImpl());
    }

    @Provides
    @Singleton
    ResourceRetriever provideResourceRetriever(UserAppInstallationProperties userAppInstallProperties) {
        return new InstallAgentResourceRetrieverImpl(resourceRetriever, userAppInstallProperties);
    }

    @Provides
    InstallAgentWorkflowFactory provideWorkflowFactory(InstallModelFactory modelFactory,
                                                       InstallCommandStepFactory commandStepFactory,
                                                       Properties props, Platform platform,
                                                       Registry registry, ValidatedFik validatedFik, FolderUtils folderUtils, UserAppInstallationProperties userAppInstallProperties) {
        return new InstallAgentWorkflowFactoryImpl(modelFactory, commandStepFactory, props, registry, validatedFik, userAppInstallProperties, resourceRetriever.getImage(ImageResourceRetriever.MAIN_IMAGE));
    }

    @Provides
    Workflow provideWorkflow(
            InstallAgentWorkflowFactory workflowFactory, SourcePathProvider sourcePathProvider, Properties props, File stepFile, UserAppInstallationProperties userAppInstallProperties) {
        String root = sourcePathProvider.getSourcePath();
        // When the "archives" property is absent, it falls back to the archives folder under the
        // source root; for example, root /tmp/src gives /tmp/src/archives.
        String localArchivesStr = props.getProperty(ARCHIVES);
        if (localArchivesStr == null) {
            localArchivesStr = new File(root, ARCHIVES).getAbsolutePath();
        }
        File localArchives = new File(localArchivesStr);
        // The model takes its validity state from whether the loaded bundle is valid.
        Model model = new ModelImpl(userAppInstallProperties.validBundle());
        // The archives folder and the source root are passed as search folders, in that order.
        return workflowFactory.createInitialWorkflow(model, stepFile, new File[]{localArchives, new File(root)});
    }

    @Provides
    static HostIdProvider provideIpConfig(SourcePathProvider sourcePathProvider, Platform platform) throws JNIException {
        final String nativeLibraryPath = platform.getNativeLibraryPath(sourcePathProvider.getSourcePath());
        return new HostIdProviderImpl(nativeLibraryPath);
    }
    @Provides
    @Singleton
    UserAppInstallationProperties getUserAppInstallationProperties(Properties props) {
        // The install-bundle property must be present, because new File(null) throws
        // NullPointerException.
        final String installationBundlePath = props.getProperty(PropertyKey.INSTALL_BUNDLE.get());
        return UserAppInstallationPropertiesLoader.loadUserAppInstallationProperties(new File(installationBundlePath));
    }

    @Provides
    @Named(POST_INSTALL_COMMANDS)
    List<Command> providePostInstallCommands(UserAppInstallationCommandFactory commandFactory, @Named("NoDecodeStream")ArchiveInputStreamExtractor archiveInputStreamExtractor, UserAppInstallationProperties userAppInstallProperties) throws Exception{
        List<Command> commandList = new ArrayList<Command>();
        // An invalid bundle yields an empty list, so the install configuration adds no deploy
        // command.
        if(userAppInstallProperties.validBundle()) {
            // The deploy command extracts the bundle to the install location using the named
            // manifest and the list of files used by the install agent.
            commandList.add(commandFactory.createDeployUserApplicationCommand(userAppInstallProperties.getBundle(),
                    userAppInstallProperties.getUserAppInstallLocationModel(), archiveInputStreamExtractor, "ApplicationInstallerManifest.xml", userAppInstallProperties.getFilesUsedbyInstallAgent()));
        }
        return commandList;
    }
}
