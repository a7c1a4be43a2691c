/*
 * Lays out a temporary installation root whose jar entries are symbolic links to the test's own
 * class location. It points the toolbox-root system property at it, then checks that ProcessorUtil
 * reports the same processor count as the JVM.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class ProcessorUtilTest {

    @Test
    public void readsTheCountThatNativeProcessorUtilWritesInAChildProcessWithNoLogHandler() throws Exception {
        // The installation layout: <root>/toolbox/distcomp and the jars in <root>/java/jar.
        final Path root = Files.createTempDirectory("mroot");
        final Path jars = Files.createDirectories(root.resolve("java/jar/toolbox"));
        // Locates where NativeProcessorUtil was loaded from, a jar or a class directory, so the
        // links reach the real classes.
        final Path classes = new File(NativeProcessorUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        // The links need a file system that allows symbolic links, and the directories are not
        // deleted afterwards.
        Files.createSymbolicLink(jars.resolve("distcomp.jar"), classes);
        Files.createSymbolicLink(root.resolve("java/jar/services.jar"), classes);
        Files.createSymbolicLink(root.resolve("java/jar/mvm.jar"), classes);
        // The property is set for the rest of the JVM and not restored, so later code in the same
        // run sees this root.
        System.setProperty("com.mathworks.toolbox.distcomp.toolboxroot",
                           Files.createDirectories(root.resolve("toolbox/distcomp")).toString());

        // As the README runs it: no log handler anywhere.
        assertEquals(Runtime.getRuntime().availableProcessors(), ProcessorUtil.getNumberOfProcessors());
    }
}
