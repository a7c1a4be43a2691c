package com.mathworks.addons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.addons.AddonManager;
import com.mathworks.addons.AddonManagerFactory;
import com.mathworks.appmanagement.InstallationFolderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipAddonManagerTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File installationFolder;
    private final AddonManager manager = AddonManagerFactory.getImplementorFor("ZIP");

    @Before
    public void useATemporaryInstallationFolder() throws Exception {
        installationFolder = folder.newFolder("addons");
        InstallationFolderUtils.setInstallationFolder(installationFolder.toPath());
    }

    private File zip(String name, String entry, String text) throws IOException {
        final File zip = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void anArchiveWithoutMetadataIsNotKept() throws Exception {
        assertFalse(manager.install(new String[]{zip("plain.zip", "f.m", "x").toURI().toString()}, "", null));
        assertFalse(new File(installationFolder, "plain").exists());
        assertEquals(0, manager.getInstalled().length);
    }

    @Test
    public void entriesOutsideTheAddOnFolderAndBadAddressesAreRefused() throws Exception {
        try {
            manager.install(new String[]{zip("evil.zip", "../outside.m", "x").toURI().toString()}, "", null);
            fail("unpacked outside the add-on folder");
        } catch (IOException expected) {
        }
        assertFalse(new File(installationFolder, "outside.m").exists());
        try {
            manager.install(new String[]{"no address"}, "", null);
            fail("installed from no address");
        } catch (MalformedURLException expected) {
        }
    }

    @Test
    public void uninstallingRemovesTheFolderAndItsPathEntry() throws Exception {
        final File zip = zip("tool.zip", ".addOnMetadata/metadata.xml",
                "<addOn><identifier>t-1</identifier><name>Tool</name><version>3</version></addOn>");
        assertTrue(manager.install(new String[]{zip.toURI().toString()}, "", null));
        assertEquals(1, manager.getInstalledAddonIdentifiers().size());
        assertTrue(manager.uninstall(new String[]{"t-1"}));
        assertFalse(new File(installationFolder, "tool").exists());
        assertEquals("", new String(java.nio.file.Files.readAllBytes(new File(installationFolder, ".zipFolders").toPath()), StandardCharsets.UTF_8));
        assertFalse(manager.uninstall(new String[]{"t-1"}));
    }
}
