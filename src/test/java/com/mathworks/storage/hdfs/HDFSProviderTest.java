package com.mathworks.storage.hdfs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.storage.provider.FileAttributes;
import com.mathworks.storage.provider.FileMetadata;
import com.mathworks.storage.provider.FolderListEntry;
import com.mathworks.storage.provider.FolderMetadata;
import com.mathworks.storage.provider.Provider;
import com.mathworks.storage.provider.ProviderChannel;
import com.mathworks.storage.provider.ProviderErrorCode;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.StorageURI;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;

public class HDFSProviderTest {

    private static StorageURI uri(final File file) {
        return new StorageURI("file://" + file.getAbsolutePath());
    }

    @Test
    public void createsWritesListsReadsAndRemovesOnHadoopsLocalFileSystem() throws Exception {
        final File root = Files.createTempDirectory("hdfs").toFile();
        final Provider provider = new HDFSProvider("file");
        final StorageURI folder = uri(new File(root, "data/in"));
        final StorageURI file = uri(new File(root, "data/in/a.txt"));

        // Neither data nor data/in exists under the fresh root, yet folderExists holds afterwards,
        // so createFolder also creates the missing parents.
        provider.createFolder(folder);
        assertTrue(provider.folderExists(folder));
        assertFalse(provider.fileExists(folder));

        final ProviderChannel out = provider.getChannel(file, true, true, false);
        // write returns the number of bytes written, 5 for "hello". Closing the channel comes
        // before the existence and size checks.
        assertEquals(5, out.write(ByteBuffer.wrap("hello".getBytes(StandardCharsets.UTF_8))));
        out.close();
        assertTrue(provider.fileExists(file));
        final FileAttributes attributes = provider.getFileAttributes(file);
        assertEquals(5, attributes.getSize());
        assertTrue(attributes.isWritable());

        provider.createFolder(uri(new File(root, "data/in/sub")));
        final FolderListEntry[] entries = provider.listFolder(folder);
        // The listing holds a.txt and the sub folder, and each entry's class gives its kind.
        assertEquals(2, entries.length);
        for (final FolderListEntry entry : entries) {
            assertEquals(entry.getName().equals("a.txt") ? FileMetadata.class : FolderMetadata.class, entry.getClass());
        }

        final ProviderChannel in = provider.getReadOnlyChannel(file);
        // Reading from offset 1 into a 4-byte buffer yields "ello" and leaves the position at 5,
        // the end of the file.
        in.position(1);
        final ByteBuffer read = ByteBuffer.allocate(4);
        assertEquals(4, in.read(read));
        assertArrayEquals("ello".getBytes(StandardCharsets.UTF_8), read.array());
        assertEquals(5, in.position());
        in.close();

        provider.moveFile(file, uri(new File(root, "data/b.txt")));
        assertFalse(provider.fileExists(file));
        assertTrue(new File(root, "data/b.txt").isFile());
        // Removing data also deletes the moved b.txt and the in and sub folders, so removal is
        // recursive.
        provider.removeFolder(uri(new File(root, "data")));
        assertFalse(new File(root, "data").exists());
    }

    @Test
    public void reportsResourceNotFoundForAnotherSchemeAMissingFileAndTheWrongKind() throws Exception {
        final File root = Files.createTempDirectory("hdfs").toFile();
        final StorageURI folder = uri(root);
        final StorageURI missing = uri(new File(root, "missing.txt"));
        // A provider built for "hdfs" and given a file URI reports ResourceNotFound, not a
        // different error code.
        assertNotFound(() -> new HDFSProvider("hdfs").folderExists(folder));
        final Provider provider = new HDFSProvider("file");
        assertNotFound(() -> provider.getChannel(missing, false, true, false));
        // Asking for file attributes on a folder, or listing a file path, also counts as not
        // found.
        assertNotFound(() -> provider.getFileAttributes(folder));
        assertNotFound(() -> provider.listFolder(missing));
        // The failed open of the missing file must not have created it.
        assertFalse(new File(root, "missing.txt").exists());
    }

    private interface ProviderCall {
        Object call() throws Exception;
    }

    /**
     * Passes only when the call throws ProviderException with ResourceNotFound. Any other
     * exception propagates and fails the test.
     */
    private static void assertNotFound(final ProviderCall call) throws Exception {
        try {
            call.call();
            fail("no ProviderException");
        } catch (final ProviderException e) {
            assertEquals(ProviderErrorCode.ResourceNotFound, e.getErrorCode());
        }
    }
}
