package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.Test;

public class ProcessorUtilTest {

    @Test
    public void readsTheCountThatNativeProcessorUtilWritesInAChildProcess() throws Exception {
        // The installation layout: <root>/toolbox/distcomp and the jars in <root>/java/jar.
        final Path root = Files.createTempDirectory("mroot");
        final Path jars = Files.createDirectories(root.resolve("java/jar/toolbox"));
        final Path classes = new File(NativeProcessorUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
        Files.createSymbolicLink(jars.resolve("distcomp.jar"), classes);
        Files.createSymbolicLink(root.resolve("java/jar/services.jar"), classes);
        Files.createSymbolicLink(root.resolve("java/jar/mvm.jar"), classes);
        System.setProperty("com.mathworks.toolbox.distcomp.toolboxroot",
                           Files.createDirectories(root.resolve("toolbox/distcomp")).toString());

        final List<String> messages = new ArrayList<>();
        final Handler handler = new Handler() {
            @Override
            public void publish(final LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        PackageInfo.LOGGER.addHandler(handler);
        try {
            assertEquals(Runtime.getRuntime().availableProcessors(), ProcessorUtil.getNumberOfProcessors());
        } finally {
            PackageInfo.LOGGER.removeHandler(handler);
        }
        assertTrue(messages.toString(), messages.contains("ProcessorUtil successful, returning "
                + Runtime.getRuntime().availableProcessors()));
    }
}
