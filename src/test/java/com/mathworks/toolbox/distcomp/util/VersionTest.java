/*
 * Checks Version: what main prints, the client and server compatibility ranges, and the mapping
 * between version numbers, version strings and release strings.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class VersionTest {

    @Test
    public void mainPrintsTheVersionString() {
        final PrintStream out = System.out;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Output is captured by swapping System.out, and the original stream is restored in
        // finally even if main throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The exact match shows that main prints the version string with no line ending.
        assertEquals("6.7", bytes.toString());
    }

    @Test
    public void clientsAreCompatibleWithinTheInclusiveRange() {
        // Clients are compatible only from 21 to 22 inclusive, so 20 and 23 both fall outside.
        assertFalse(Version.isCompatibleClientVersion(20));
        assertTrue(Version.isCompatibleClientVersion(21));
        assertTrue(Version.isCompatibleClientVersion(22));
        assertFalse(Version.isCompatibleClientVersion(23));
    }

    @Test
    public void serversMustBeAtLeastOurVersionAndAcceptUs() {
        // A server older than this client is refused even before its acceptance range is
        // considered.
        assertFalse(Version.isCompatibleServerVersion(21));
        assertTrue(Version.isCompatibleServerVersion(23));
        // A server of version 23 that accepts clients from 22 on.
        assertTrue(Version.isCompatibleServerVersion(23, 22));
        // A server that accepts clients only from 23 on does not accept this client.
        assertFalse(Version.isCompatibleServerVersion(23, 23));
    }

    @Test
    public void versionStringsAndNumbersMapBothWays() {
        assertEquals(21, Version.getVersionNumberFromVersionString("6.6"));
        assertEquals(0, Version.getVersionNumberFromVersionString("9.9"));
        assertEquals("R2015a", Version.getReleaseStringFromNumber(21));
        assertEquals("", Version.getVersionStringFromNumber(1));
    }
}
