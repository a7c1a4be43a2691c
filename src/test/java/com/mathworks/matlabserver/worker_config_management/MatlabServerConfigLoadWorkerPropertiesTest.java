/*
 * Checks how MatlabServerConfigLoadWorkerProperties.loadProperties builds a
 * MatlabServerConfigBean. A null path gives a bean of defaults. A path to a file of key=value
 * lines overrides only the keys it names. A bad number value or a missing file gives null instead
 * of a bean. Each test writes its settings text to a fresh temporary file and passes that file's
 * path.
 */
package com.mathworks.matlabserver.worker_config_management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.matlabserver.common.rest.RestClientConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MatlabServerConfigLoadWorkerPropertiesTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so settings files never
     * leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a newly created, uniquely named file and returns its path, so
     * each call yields a separate settings file.
     */
    private String settings(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void theWorkersSettingsFileOverridesTheDefaults() throws Exception {
        // With no file to read, every value asserted here is a built-in default, such as the 300
        // eval timeout.
        MatlabServerConfigBean defaults = MatlabServerConfigLoadWorkerProperties.loadProperties(null);
        assertEquals(300, defaults.getMvmEvalRequestTimeout());
        assertFalse(defaults.isStreamingEvalEnabled());
        assertEquals("127.0.0.1", defaults.getHostIpAddress());

        MatlabServerConfigBean bean = MatlabServerConfigLoadWorkerProperties.loadProperties(
                settings("enableStreamingEval=TRUE\nrmiLocalWorkerPort=31600\nfilesystemExternalChangeListenerTopics=a,b\n"));
        assertTrue(bean.isStreamingEvalEnabled());
        assertEquals(31600, bean.getRMILocalWorkerPort());
        assertEquals(Arrays.asList("a", "b"), bean.getExternalChangeListenerTopics());
        // The file names no timeout, so the default of 300 survives the load.
        assertEquals(300, bean.getMvmEvalRequestTimeout());
        // The prefix is a space, "Java/" and the running JVM's version, which is also the
        // RestClientConfig default asserted next.
        assertEquals(" Java/" + System.getProperty("java.version"), bean.getMrmRestClientConfig().getUserAgentPrefix());
        assertEquals(bean.getMrmRestClientConfig().getUserAgentPrefix(), RestClientConfig.DEFAULT_CONFIG.getUserAgentPrefix());
    }

    @Test
    public void aRequiredNumberThatIsNotANumberLoadsNoSettings() throws Exception {
        assertNull(MatlabServerConfigLoadWorkerProperties.loadProperties(settings("workerHeartbeatIntervalSec=often\n")));
        // A path to a file that does not exist also yields null rather than a defaults bean.
        assertNull(MatlabServerConfigLoadWorkerProperties.loadProperties(new File(folder.getRoot(), "missing").getPath()));
    }
}
