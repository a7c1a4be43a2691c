/*
 * Checks CheckpointDirInfo.getLastAssignedNumber against a temporary checkpoint directory set
 * through the checkpointdir system property. The property's earlier value is put back afterwards,
 * so other tests see their own setting.
 */
package com.mathworks.toolbox.distcomp.control.serviceinfo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Workers get their default names numbered on from the highest number given before.
 */
public class CheckpointDirInfoTest {

    @Test
    public void theLastAssignedNumberIsTheHighestOfTheWorkersWithTheBaseName() throws Exception {
        final String saved = System.getProperty("com.mathworks.toolbox.distcomp.checkpointdir");
        final File dir = Files.createTempDirectory("checkpoint").toFile();
        System.setProperty("com.mathworks.toolbox.distcomp.checkpointdir", dir.getPath());
        try {
            // An empty directory gives 0.
            assertEquals(0, CheckpointDirInfo.getLastAssignedNumber("node"));
            // Only worker folders named with the base name plus digits, and holding
            // service.config, count. node03 gives 3 and node12 gives 12. node_worker has no
            // digits, node40 is a job manager, nodeX7 has a letter, and other99 has another base
            // name.
            for (final String service : new String[] {"node_worker", "node03_worker", "node12_worker", "node40_jobmanager", "nodeX7_worker", "other99_worker"}) {
                final File folder = new File(dir, service);
                folder.mkdir();
                new File(folder, "service.config").createNewFile();
            }
            // node77_worker has no service.config, so it is ignored even though 77 is higher; the
            // result is therefore 12.
            new File(dir, "node77_worker").mkdir();
            assertEquals(12, CheckpointDirInfo.getLastAssignedNumber("node"));
        } finally {
            // Clearing the property when it was unset before restores it exactly, rather than
            // setting it to an empty value.
            if (saved == null) {
                System.clearProperty("com.mathworks.toolbox.distcomp.checkpointdir");
            } else {
                System.setProperty("com.mathworks.toolbox.distcomp.checkpointdir", saved);
            }
        }
    }
}
