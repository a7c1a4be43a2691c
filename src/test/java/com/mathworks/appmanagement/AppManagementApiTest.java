/*
 * Exercises the app management API on generated app packages: install, listing, the gallery of
 * tool actions, upgrade and downgrade by version, refusal of bad installers, and running an app
 * that is not installed. Each test gets a fresh temporary installation folder before it runs.
 * Every test that installs also uninstalls by the shared GUID at the end, so no app is left in
 * place.
 */
package com.mathworks.appmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.addons_import_api.InstallCompletionStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppManagementApiTest {
    /**
     * All generated packages share this GUID, so every version installed here counts as the same
     * app.
     */
    private static final String GUID = "6a1b0c3e-1111-4222-8333-444455556666";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File installationFolder;

    @Before
    public void useATemporaryInstallationFolder() throws Exception {
        // Runs before each test, so the API always installs into a fresh, empty folder.
        installationFolder = folder.newFolder("addons");
        InstallationFolderUtils.setInstallationFolder(installationFolder.toPath());
    }

    /** An app package in the form the packaging library reads here. */
    private File appPackage(String fileName, String version) throws Exception {
        // A zip with a properties entry for name, GUID, version, entry point, summary and one
        // dependency, plus a single code file.
        final File file = folder.newFile(fileName);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("appinfo.properties"));
            // The dependency value splits on "|" into product number 8, version 1.0 and product
            // name, which is why the listing test expects required product number 8.
            out.write(("name=Demo App\nguid=" + GUID + "\nversion=" + version + "\nentryPoint=demo\nsummary=A demo\n"
                    + "dependencies=8|1.0|Some Toolbox\n").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("code/demo.m"));
            out.write("function demo\nend\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Collects the display name of each action in the API's tool set, one per installed app.
     */
    private static List<Object> gallery(AppManagementApi api) {
        final List<Object> names = new ArrayList<>();
        for (Map.Entry<String, Action> tool : api.getToolSet().getActions()) {
            names.add(tool.getValue().getValue(Action.NAME));
        }
        return names;
    }

    /** The apps job: install, list, gallery and uninstall on an app package. */
    @Test
    public void installsListsAndUninstallsAnApp() throws Exception {
        // The silent view records what happened during install, so the test can ask whether it was
        // an install or an upgrade.
        final AppManagementViewSilent view = new AppManagementViewSilent();
        final AppManagementApi api = AppManagementApiBuilder.getAppManagementApi(view);
        assertEquals(InstallCompletionStatus.SUCCESS, api.installAndReturnCompletionStatus(appPackage("demo.mlappinstall", "1.0").getPath()));
        assertTrue(view.wasInstall());
        // The app lands under Apps/<app name> in the installation folder, with code/ holding its
        // files.
        final File code = new File(installationFolder, "Apps/Demo App/code");
        assertTrue(new File(code, "demo.m").isFile());
        // A copy of the installer is kept in the app's metadata folder, named from the app name
        // with the space turned into "_".
        assertTrue(new File(installationFolder, "Apps/Demo App/.addOnMetadata/Demo_App.mlappinstall").isFile());

        final InstalledAppMetadata[] apps = api.getInstalledApps();
        assertEquals(1, apps.length);
        assertEquals("1.0", apps[0].getVersion());
        assertEquals(code, apps[0].getInstalledFolder());
        assertEquals(8, apps[0].getRequiredProducts()[0].getNumber());
        // The GUID is passed in upper case, so the lookup must not depend on case.
        assertEquals(code, api.getCodeFolderForInstalledApp(GUID.toUpperCase()));
        assertEquals(List.of("Demo App"), gallery(api));

        // Removes the whole app folder, and both the listing and the gallery become empty.
        api.uninstall(GUID);
        assertFalse(new File(installationFolder, "Apps/Demo App").exists());
        assertEquals(0, api.getInstalledApps().length);
        assertEquals(List.of(), gallery(api));
    }

    @Test
    public void newerVersionsUpgradeAndOlderOnesReplaceTheInstalledApp() throws Exception {
        final File older = appPackage("old.mlappinstall", "1.2");
        // "1.10" sorts before "1.2" as text but is newer compared number by number (10 > 2), so
        // this pair shows how versions are compared.
        final File newer = appPackage("new.mlappinstall", "1.10");
        final AppManagementViewSilent first = new AppManagementViewSilent();
        // A first install into an empty folder is not an upgrade.
        AppManagementApiBuilder.getAppManagementApi(first).install(older.getPath());
        assertFalse(first.wasUpgrade());

        final AppManagementViewSilent second = new AppManagementViewSilent();
        final AppManagementApi api = AppManagementApiBuilder.getAppManagementApi(second);
        // A separate API and view over the same folder detect the installed 1.2 and treat 1.10 as
        // an upgrade.
        api.install(newer.getPath());
        assertTrue(second.wasUpgrade());
        assertEquals("1.10", api.getInstalledApps()[0].getVersion());

        // Installing the older package still replaces the installed app: one app remains, now at
        // 1.2.
        api.install(older.getPath());
        assertEquals(1, api.getInstalledApps().length);
        assertEquals("1.2", api.getInstalledApps()[0].getVersion());
        api.uninstall(GUID);
    }

    @Test
    public void refusesInstallersInsideTheAppsFolderAndFilesThatAreNoPackage() throws Exception {
        final AppManagementViewSilent view = new AppManagementViewSilent();
        final AppManagementApi api = AppManagementApiBuilder.getAppManagementApi(view);
        api.install(appPackage("demo.mlappinstall", "1.0").getPath());
        final File installedCopy = new File(installationFolder, "Apps/Demo App/.addOnMetadata/Demo_App.mlappinstall");
        // Installing the copy kept inside the installed app's folder must fail and leave an error
        // message on the view.
        assertEquals(InstallCompletionStatus.FAILURE, api.installAndReturnCompletionStatus(installedCopy.getPath()));
        assertNotNull(view.getErrorMessage());

        // An empty file with the package extension fails with an AppMetadataException recorded on
        // the view.
        final File notes = folder.newFile("notes.mlappinstall");
        assertEquals(InstallCompletionStatus.FAILURE, api.installAndReturnCompletionStatus(notes.getPath()));
        assertTrue(view.getError() instanceof AppMetadataException);
        api.uninstall(GUID);
    }

    /**
     * Nothing is installed in the fresh folder, so running by GUID must throw MissingAppException.
     */
    @Test(expected = MissingAppException.class)
    public void runningAnAppThatIsNotInstalledFails() throws Exception {
        AppManagementApiBuilder.getAppManagementApi(new AppManagementViewSilent()).run(GUID);
    }
}
