/*
 * Builds a zip install bundle in a temporary folder, wires the install agent's Guice module with
 * test bindings that point at it, runs the wizard's workflows step by step, and then asks the
 * install configuration for its post-install commands. The helpers feed each other: bundle writes
 * the zip, manifest supplies the XML properties stored in it, and injector puts the bundle path
 * into the bound Properties. Both run and postInstallCommands read from the same injector, so what
 * the wizard learned about the bundle shapes the commands. With a manifest the first command
 * deploys the bundle into the manifest's location; without one the wizard stops earlier and no
 * deploy command appears.
 */
package com.mathworks.installagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.name.Names;
import com.mathworks.install.Product;
import com.mathworks.install.archive.ArchiveInputStreamExtractor;
import com.mathworks.install.command.Command;
import com.mathworks.install.command.CommandFactory;
import com.mathworks.install.service.ServiceFactory;
import com.mathworks.instutil.IO;
import com.mathworks.wizard.PropertyKey;
import com.mathworks.wizard.SourcePathProvider;
import com.mathworks.wizard.Step;
import com.mathworks.wizard.Workflow;
import com.mathworks.wizard.ui.panels.PanelStepBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstallAgentTest {
    /**
     * Each test gets a fresh root, so the fixed names "bundle.zip" and "source" never clash
     * between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Entries come as name/content pairs: index i is an entry name and i + 1 its UTF-8 text, so
     * ("a", "x", "b", "y") gives two entries and an odd count throws on the last name.
     */
    private File bundle(String... entries) throws Exception {
        final File bundle = folder.newFile("bundle.zip");
        // Try-with-resources closes the zip stream, which finishes the archive before anything
        // reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bundle;
    }

    /**
     * The location property is where the deploy command later writes the app entries; the test
     * reads them back from there.
     */
    private String manifest(File location) {
        final Properties manifest = new Properties();
        manifest.setProperty("name", "Demo");
        manifest.setProperty("location", location.getPath());
        manifest.setProperty("icons", "icon.png");
        final java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
        try {
            manifest.storeToXML(xml, null);
        } catch (java.io.IOException e) {
            // The stream is in memory, so an IOException is rethrown as an AssertionError and the
            // helper needs no throws clause.
            throw new AssertionError(e);
        }
        return new String(xml.toByteArray(), StandardCharsets.UTF_8);
    }

    private Injector injector(File bundle) throws Exception {
        final Properties properties = new Properties();
        properties.setProperty(PropertyKey.INSTALL_BUNDLE.get(), bundle.getPath());
        final File source = folder.newFolder("source");
        // The module's image loader is replaced by one that ignores its argument and always
        // returns an empty ImageIcon.
        return Guice.createInjector(new InstallAgentInstallerModule(image -> new ImageIcon()), new AbstractModule() {
            @Override
            protected void configure() {
                bind(Properties.class).toInstance(properties);
                // The bound File is a "bin" child of the source folder, and nothing here creates
                // it.
                bind(File.class).toInstance(new File(source, "bin"));
                bind(SourcePathProvider.class).toInstance(source::getPath);
                // Only the extractor bound under the name NoDecodeStream is given here; the module
                // supplies the other bindings.
                bind(ArchiveInputStreamExtractor.class).annotatedWith(Names.named("NoDecodeStream"))
                        .toInstance(new ArchiveInputStreamExtractor());
            }
        });
    }

    /** Runs the wizard's workflows: the step that stopped it. */
    private static String run(Injector injector) {
        // Workflows are chained through getNextWorkflow until it returns null, and each one's
        // steps run in order; the first step that returns false ends the whole run, and its
        // toString is returned, while null means every step passed.
        for (Workflow workflow = injector.getInstance(Workflow.class); workflow != null; workflow = workflow.getNextWorkflow()) {
            for (Step step : workflow.getSteps(new PanelStepBuilder())) {
                if (!step.run()) {
                    return step.toString();
                }
            }
        }
        return null;
    }

    /**
     * A fixed platform string, an empty product array and fresh factories are passed in, so only
     * the agent's own additional commands come back.
     */
    private static Command[] postInstallCommands(Injector injector) {
        return injector.getInstance(InstallAgentInstallConfiguration.class).getAdditionalPostInstallCommands(
                "glnxa64", new Product[0], new CommandFactory(), new ServiceFactory(), new IO(), new Properties());
    }

    @Test
    public void theWizardStopsAtTheLicenceCheckAndThePostInstallCommandsDeployTheApplication() throws Exception {
        final File location = new File(folder.getRoot(), "installed");
        final Injector injector = injector(bundle("ApplicationInstallerManifest.xml", manifest(location),
                "icon.png", "not an image", "app/run.sh", "echo demo"));
        // "build installer" is the step that returns false, so every earlier step, including the
        // bundle checks, passed.
        assertEquals("build installer", run(injector));

        final Command[] commands = postInstallCommands(injector);
        // The command's own text is the assertion message, so a failure shows what the first
        // command actually was.
        assertTrue(commands[0].toString(), commands[0].toString().startsWith("deploy bundle.zip"));
        commands[0].execute();
        assertEquals("echo demo", new String(java.nio.file.Files.readAllBytes(new File(location, "app/run.sh").toPath()),
                StandardCharsets.UTF_8));
        // The location holds only "app": neither the manifest nor the icon entry is copied there.
        assertEquals(Arrays.asList("app"), Arrays.asList(location.list()));
    }

    @Test
    public void aBundleWithoutManifestStopsTheWizardAtItsStateCheckAndDeploysNothing() throws Exception {
        final Injector injector = injector(bundle("app/run.sh", "echo demo"));
        assertEquals("state check", run(injector));
        // With no ApplicationInstallerManifest.xml in the zip the bundle is judged invalid, which
        // is why the wizard stopped at "state check".
        assertFalse(injector.getInstance(UserAppInstallationProperties.class).validBundle());
        // The check also passes when the array is empty; it only forbids a deploy command.
        for (Command command : postInstallCommands(injector)) {
            assertFalse(command.toString(), command.toString().startsWith("deploy"));
        }
    }
}
