/*
 * Stand-in for the installer wizard's panels: each panel step shows what the panel would show and
 * goes on as if the user pressed Next, with the values the panel starts with.
 */
package com.mathworks.wizard.ui.panels;

import com.mathworks.wizard.Step;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;

import javax.swing.ImageIcon;

public class PanelStepBuilder {
    public Step buildInstallAgentWelcomeStep(final Step connect, String applicationName, String welcomeText) {
        return new Step("welcome panel: " + applicationName + ": " + welcomeText, connect::run);
    }

    public Step buildUserAppFolderSelectionStep(final DefaultedModel<String> folder, FileSystem fileSystem,
                                                InstallOptionModel desktopShortcut, boolean showProducts) {
        return new Step("application folder panel", () -> {
            System.out.println("[installer] folder: " + folder.get());
            return true;
        });
    }

    public Step createMCRFolderSelectionPanelStep(final DefaultedModel<String> folder, FileSystem fileSystem, ImageIcon image) {
        return new Step("runtime folder panel", () -> {
            System.out.println("[installer] folder: " + folder.get());
            return true;
        });
    }

    public Step createMCRAlreadyInstalledPanelStep(ImageIcon image, final DefaultedModel<String> folder, Model<Boolean> incremental) {
        return new Step("runtime already installed panel: " + folder.get(), () -> true);
    }

    public Step createConfirmationPanelStep(final Model<String> confirmationText) {
        return new Step("confirmation panel", () -> {
            System.out.println("[installer] " + confirmationText.get());
            return true;
        });
    }

    public Step createFinishPanelStep(String applicationName, final Model<Boolean> runtimeInstalled) {
        return new Step("finish panel: " + applicationName, () -> {
            System.out.println("[installer] runtime installed: " + runtimeInstalled.get());
            return true;
        });
    }
}
