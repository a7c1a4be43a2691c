/*
 * Stand-in for the installer wizard's command steps. A failed state check stops the wizard with its
 * message. Building the installer needs the installation key validated by the licensing service,
 * which is not here: that step always refuses. The other steps are shown and go on.
 */
package com.mathworks.installwizard.command;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.ValidatedFik;
import com.mathworks.installwizard.model.InstallWizardContext;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.Model;

import java.awt.Image;
import java.io.File;
import java.util.Arrays;
import java.util.List;

public class InstallCommandStepFactory {
    private static Step step(String name) {
        return new Step(name, () -> true);
    }

    public Step createValidStateCheck(final boolean valid, final String message, final String title) {
        return new Step("state check", () -> {
            if (!valid) {
                System.out.println("[installer] error \"" + title + "\": " + message);
            }
            return valid;
        });
    }

    public Step createBuildInstallerStepForInstallAgent(final Model<ValidatedFik> fik, Model<Installer> installer) {
        return new Step("build installer", () -> {
            System.out.println("refused: " + (fik.get() == null || fik.get().getFik() == null
                    ? "no installation key was given" : "the installation key could not be validated"));
            return false;
        });
    }

    public Step createSetFrameImagesStep(List<Image> images) {
        return step("frame images: " + images.size());
    }

    public Step createLoadNativeLibrariesStep(String folder) {
        return step("native libraries: " + folder);
    }

    public Step createStartReadingArchivesStep(File[] folders) {
        return step("read archives: " + Arrays.toString(folders));
    }

    public Step createFinishReadingArchivesStep() {
        return step("archives read");
    }

    public Step createProxyConnectToServicesStep() {
        return step("connect to services");
    }

    public Step createCheckInstallerRequirementsStep() {
        return step("installer requirements");
    }

    public Step createCheckForLatestMCRComponentsStep(Model<WebServiceStatus> status, Model<Installer> installer) {
        return step("check for latest runtime components");
    }

    public Step createGetLatestMCRComponentsStep(Model<WebServiceStatus> status, Model<Installer> installer) {
        return step("get latest runtime components");
    }

    public Step createCheckIfOnlineAndWebServiceUpStep(Model<WebServiceStatus> status, Model<Installer> installer) {
        return step("online check");
    }

    public Step createCheckPathForNonEnglishCharactersStep(DefaultedModel<String> folder) {
        return step("folder characters");
    }

    public Step createCheckPathForInvalidCharactersStep(DefaultedModel<String> folder) {
        return step("folder invalid characters");
    }

    public Step createVerifyRootDirectoryStep(DefaultedModel<String> folder) {
        return step("folder is a root");
    }

    public Step createCreateFolderIfItDoesNotAlreadyExistStep(DefaultedModel<String> folder) {
        return step("create folder");
    }

    public Step createCheckWritePermissionsStep(DefaultedModel<String> folder) {
        return step("write permission");
    }

    public Step createCheckIfOverwriteImpossibleStep(DefaultedModel<String> folder, Installer installer) {
        return step("overwrite check");
    }

    public Step createWarnIfNotEnoughAvailableSpaceStep(FileSystem fileSystem) {
        return step("disk space");
    }

    public Step createCheckProductFamilyAndVersionStep(DefaultedModel<String> folder, Installer installer) {
        return step("product family and version");
    }

    public Step createCheckIfNoProductsStep(Model<Installer> installer) {
        return step("products check");
    }

    public Step createIsIncrementalInstallationStep(List<String> productIds, DefaultedModel<String> folder,
                                                    Installer installer, Model<Boolean> incremental) {
        return step("incremental installation check");
    }

    public Step createMCRProductSelectionAndGetConfirmationTextStep(Installer installer, DefaultedModel<String> folder,
            InstallWizardContext context, Model<Boolean> incremental, List<String> productIds, String applicationName,
            Model<File> applicationFolder, FileSystem fileSystem, Model<Boolean> atLeastOneInstalled,
            Model<String> confirmationText) {
        return step("runtime product selection");
    }

    public Step createInstallStep(Installer installer, File folder, InstallOption[] options) {
        return step("install into " + folder);
    }
}
