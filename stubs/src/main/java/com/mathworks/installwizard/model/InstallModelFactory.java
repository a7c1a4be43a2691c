/*
 * Stand-in for the installer wizard's model factory: folder models start at their default folders;
 * no runtime is installed yet.
 */
package com.mathworks.installwizard.model;

import com.mathworks.install.InstallOption;
import com.mathworks.install.Installer;
import com.mathworks.install.Product;
import com.mathworks.instutil.Registry;
import com.mathworks.wizard.model.DefaultedModel;
import com.mathworks.wizard.model.FileSystem;
import com.mathworks.wizard.model.InstallOptionModel;
import com.mathworks.wizard.model.Model;
import com.mathworks.wizard.model.ModelImpl;

import java.io.File;
import java.util.Properties;

public class InstallModelFactory {
    public InstallWizardProperties createProperties() {
        return new InstallWizardProperties(new Properties());
    }

    public InstallWizardContext createContext() {
        return new InstallWizardContext();
    }

    public DefaultedModel<String> createInstallFolderModel(Product[] products) {
        return new DefaultedModel<>(new File(System.getProperty("user.home"), "runtime").getPath());
    }

    public DefaultedModel<String> createDisplayedFolderModel(DefaultedModel<String> folder, Product[] products) {
        return new DefaultedModel<>(folder.get());
    }

    public DefaultedModel<String> createUserAppFolderModel(Model<File> location) {
        return new DefaultedModel<>(location.get().getPath());
    }

    public FileSystem createFileSystem(Installer installer, DefaultedModel<String> folder) {
        return new FileSystem();
    }

    public FileSystem createUserAppFileSystem(long requiredBytes, DefaultedModel<String> folder) {
        return new FileSystem();
    }

    public Model<Boolean> createMCRInstallStatusModel(InstallWizardContext context, Registry registry, Installer installer) {
        return new ModelImpl<>(false);
    }

    public InstallOptionModel createDesktopOptionModel(InstallOption option) {
        return new InstallOptionModel();
    }

    public InstallOptionModel createStartMenuOptionModel(InstallOption option) {
        return new InstallOptionModel();
    }
}
