/*
 * Checks that the zip entry writers build an archive whose entries come out in the order they were
 * written. FileZipEntryWriter adds one file under its own name, and DirectoryZipEntryWriter packs
 * a list of files into a nested zip stored as a single entry with the given name. The entries
 * helper unpacks any zip stream into a map from name to bytes. The test applies it twice, first to
 * the outer archive and then to the nested entry's bytes.
 */
package com.mathworks.toolbox.distcomp.util.zip;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.Test;

public class ZipEntryWriterTest {

    private static Map<String, byte[]> entries(final InputStream in) throws IOException {
        // A LinkedHashMap keeps entries in archive order, which the key-order assertion depends
        // on.
        final Map<String, byte[]> result = new LinkedHashMap<>();
        final ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            final ByteArrayOutputStream content = new ByteArrayOutputStream();
            // After getNextEntry the stream reads only the current entry's data, so transferTo
            // stops at the end of that entry.
            zip.transferTo(content);
            result.put(entry.getName(), content.toByteArray());
        }
        return result;
    }

    @Test
    public void writesFilesAndAFolderAsANestedZipUnderOneEntry() throws Exception {
        final File folder = Files.createTempDirectory("attached").toFile();
        final File script = new File(folder, "script.m");
        final File data = new File(folder, "data.txt");
        Files.write(script.toPath(), "disp(1)".getBytes(StandardCharsets.UTF_8));
        Files.write(data.toPath(), "1 2 3".getBytes(StandardCharsets.UTF_8));

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both writers share one ZipOutputStream, and closing it at the end of this block finishes
        // the archive before its bytes are read back.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            new FileZipEntryWriter(script).writeEntry(zip);
            new DirectoryZipEntryWriter(Arrays.asList(script, data), "folder.zip").writeEntry(zip);
        }

        final Map<String, byte[]> outer = entries(new ByteArrayInputStream(bytes.toByteArray()));
        // Converting the key set to a list makes the comparison check order as well as names.
        assertEquals(Arrays.asList("script.m", "folder.zip"), Arrays.asList(outer.keySet().toArray()));
        assertEquals("disp(1)", new String(outer.get("script.m"), StandardCharsets.UTF_8));
        // The nested entry's bytes are themselves a zip, so the same helper unpacks them.
        final Map<String, byte[]> inner = entries(new ByteArrayInputStream(outer.get("folder.zip")));
        assertEquals("disp(1)", new String(inner.get("script.m"), StandardCharsets.UTF_8));
        assertEquals("1 2 3", new String(inner.get("data.txt"), StandardCharsets.UTF_8));
    }
}
