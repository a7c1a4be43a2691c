/*
 * Runs the file service layers against real folders: FileServiceDirect under a Base64Decorator,
 * the filename converters that map a user token and FileInfoDO to server paths, FileServiceCaching
 * over a direct remote service, a versioning WebDAV service against a local WebdavServer, and the
 * share attributes added by MetadataProviderManager. Files for a user land under a folder named
 * after the token, so tests create "bob" under the root first. Each test builds its own services,
 * with no state shared between them except the token.
 */
package com.mathworks.matlabserver.fileservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.matlabserver.fileservices.decorator.Base64Decorator;
import com.mathworks.matlabserver.fileservices.impl.FileServiceCaching;
import com.mathworks.matlabserver.fileservices.impl.FileServiceDirect;
import com.mathworks.matlabserver.fileservices.impl.FileServiceWebdavImpl;
import com.mathworks.matlabserver.fileservices.policy.MetadataProviderManager;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterBase;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterCaching;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterDirect;
import com.mathworks.matlabserver.fileservices.util.FilenameConverterWebdavImpl;
import com.mathworks.matlabserver.fileservices.versioning.VersionServiceDeltaVImpl;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.filesharing.ShareAttributesDO;

import host.WebdavServer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileServicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One token for every test; its name is the folder each converter puts under its root.
     */
    private final UserTokenDO bob = new UserTokenDO("bob");

    /**
     * The text goes in as UTF-8 bytes through setData, unlike the Base64 text that setContent
     * takes further down.
     */
    private static FileDO file(FileInfoDO info, String text) {
        FileDO file = new FileDO(info);
        file.setData(text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void directServiceUnderTheBase64DecoratorWritesReadsAndListsTheUsersFolder() throws Exception {
        new File(folder.getRoot(), "bob").mkdir();
        FileServiceDirect direct = new FileServiceDirect(new FilenameConverterDirect(folder.getRoot().getPath()));
        Base64Decorator base64 = new Base64Decorator();
        base64.setDecoratedFileService(direct);

        // create writes a new file and update then overwrites it, so the disk holds the second
        // text.
        base64.create(bob, file(new FileInfoDO("", "hello.m"), "disp(1)"));
        base64.update(bob, file(new FileInfoDO("", "hello.m"), "disp(2)"));
        assertEquals("disp(2)", new String(java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "bob/hello.m").toPath())));

        FileInfoDO asBase64 = new FileInfoDO("", "hello.m");
        // With type "base64" the read returns the file's bytes as Base64 text in getContent.
        asBase64.setType("base64");
        assertEquals("ZGlzcCgyKQ==", base64.read(bob, asBase64).getContent());
        // An empty folder and name list the user's own folder.
        FileInfoDO[] listed = base64.list(bob, new FileInfoDO("", ""));
        assertEquals(1, listed.length);
        assertEquals("hello.m", listed[0].getName());
        // The size is the byte count of "disp(2)", 7.
        assertEquals(7, listed[0].getSize());
        try {
            // create on a name that already exists throws MLSException and leaves the file as it
            // was.
            base64.create(bob, file(new FileInfoDO("", "hello.m"), "again"));
            fail("an existing file is not written over");
        } catch (MLSException expected) {
        }

        FileDO latin1 = new FileDO(asBase64);
        // In ISO-8859-1, é is one byte that is not valid UTF-8 on its own; the 8 input bytes
        // become 7 on disk because \r\n turns into \n.
        latin1.setContent(java.util.Base64.getEncoder().encodeToString("% caf\u00e9\r\n".getBytes(StandardCharsets.ISO_8859_1)));
        base64.update(bob, latin1);
        assertArrayEquals("bytes that are no UTF-8 are kept; only the line ends change",
                "% caf\u00e9\n".getBytes(StandardCharsets.ISO_8859_1),
                java.nio.file.Files.readAllBytes(new File(folder.getRoot(), "bob/hello.m").toPath()));
    }

    @Test
    public void namesClimbingOutOfTheMountPointAreRefused() {
        FilenameConverterDirect direct = new FilenameConverterDirect("/mnt/users");
        // A user's names go under the mount point plus the user's folder.
        assertEquals("/mnt/users/bob/a/b.m", direct.getServerFilename(bob, new FileInfoDO("a", "b.m")));
        // For the admin token no user folder is added, so the name sits directly under the mount
        // point.
        assertEquals("/mnt/users/c.m", direct.getServerFilename(new UserTokenDO("admin"), new FileInfoDO("", "c.m")));
        try {
            // Two ".." steps would leave the mount point, so the converter throws MLSException
            // instead of returning a path.
            direct.getServerFilename(bob, new FileInfoDO("", "../../etc/passwd"));
            fail("a name above the mount point is refused");
        } catch (MLSException expected) {
        }
    }

    @Test
    public void webdavNamesAreMappedBetweenTheStoreAndTheWorkersMount() {
        FilenameConverterBase converter = new FilenameConverterWebdavImpl("http://store/dav", "/users", "/", "/");
        // Going to the server, the /users prefix is replaced by the store base, and the space in
        // "my code" becomes %20.
        assertEquals("http://store/dav/bob/my%20code/a.m", converter.getServerFilename(bob, new FileInfoDO("/users/bob/my code", "a.m")));
        // The way back reverses both, decoding %20 and putting the /users prefix back.
        assertEquals("/users/bob/my code/a.m", converter.convertFilenameFromServerToWorker(bob, "http://store/dav/bob/my%20code/a.m"));
    }

    @Test
    public void cachedFilesReachTheRemoteServiceOnlyOnClose() throws Exception {
        new File(folder.getRoot(), "bob").mkdir();
        FileServiceDirect remote = new FileServiceDirect(new FilenameConverterDirect(folder.getRoot().getPath()));
        // The cache lives in its own folder, while the caching converter is rooted at the same
        // folder as the remote service.
        FileServiceCaching caching = new FileServiceCaching(remote, folder.newFolder("cache").getPath(),
                new FilenameConverterCaching(folder.getRoot().getPath()));
        FileDO created = new FileDO(new FileInfoDO("", "notes.m"));
        created.setContent("x = 1;");
        caching.create(bob, created);
        // Right after create the file exists only in the cache, and the remote service does not
        // see it.
        assertFalse(remote.exists(bob, new FileInfoDO("", "notes.m")));
        // close pushes the cached content to the remote service.
        caching.close(bob, new FileInfoDO("", "notes.m"));
        assertEquals("x = 1;", new String(remote.read(bob, new FileInfoDO("", "notes.m")).getData(), StandardCharsets.UTF_8));
    }

    @Test
    public void webdavServiceKeepsEachSavedContentAsAVersion() throws Exception {
        File store = folder.newFolder("store");
        // Only the store's dav/bob folder is made; the "sub" folder under it is not.
        new File(store, "dav/bob").mkdirs();
        WebdavServer server = new WebdavServer(store);
        try {
            FilenameConverterWebdavImpl converter = new FilenameConverterWebdavImpl(server.getUrl() + "/dav", "/users");
            FileServiceWebdavImpl webdav = new FileServiceWebdavImpl(converter);
            // With versioning on, create and update each leave a version: two in all.
            webdav.setVersioningEnabled(true);
            FileInfoDO info = new FileInfoDO("/users/bob/sub", "v.m");
            webdav.create(bob, file(info, "one"));
            webdav.update(bob, file(info, "two"));
            assertEquals("two", new String(webdav.read(bob, info).getData(), StandardCharsets.UTF_8));
            // "sub" was never made by the test, so create made the missing parent folder.
            assertTrue(webdav.exists(bob, new FileInfoDO("/users/bob", "sub")));

            VersionServiceDeltaVImpl versions = new VersionServiceDeltaVImpl(converter, webdav);
            FileInfoDO[] history = versions.getVersionHistory(bob, info);
            // History is newest first: entry 0 is version "2", and entry 1 still reads back "one".
            assertEquals(2, history.length);
            assertEquals("2", history[0].getVersion().getVersionNumber());
            assertArrayEquals("one".getBytes(StandardCharsets.UTF_8), versions.readVersion(bob, history[1]).getData());
            webdav.delete(bob, info);
            assertFalse(webdav.exists(bob, info));
        } finally {
            // The server is stopped in finally, even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void shareAttributesFollowTheStoresFlagAndAreKeptWithoutIt() {
        MetadataProviderManager metadata = new MetadataProviderManager();
        FileInfoDO info = new FileInfoDO("", "a.m");
        // The three-argument call with true, true returns the info with consumed share attributes.
        assertTrue(metadata.addMetadata(info, true, true).getShareAttributes().isConsumed());
        ShareAttributesDO kept = info.getShareAttributes();
        metadata.addMetadata(info, true);
        // The two-argument call left the same ShareAttributesDO instance in place, checked by
        // identity with ==.
        assertTrue(info.getShareAttributes() == kept);
        // A fresh info passed with false gets attributes that are not consumed.
        assertFalse(metadata.addMetadata(new FileInfoDO("", "b.m"), false).getShareAttributes().isConsumed());
    }
}
