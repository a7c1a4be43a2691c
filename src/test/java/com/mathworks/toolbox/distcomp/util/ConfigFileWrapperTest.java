/*
 * Parses a start configuration held in a string through ConfigFileWrapper and checks typed reads,
 * defaults for missing entries, and the message IDs raised for missing, empty or wrongly typed
 * entries. It also checks the log-file postfixes ConfigUtil builds for service types.
 */
package com.mathworks.toolbox.distcomp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;

import java.io.StringReader;
import net.jini.config.ConfigurationException;
import org.junit.Test;

public class ConfigFileWrapperTest {

    /**
     * The configuration is Jini configuration-file text whose entries sit under the
     * com.sun.jini.start component. It includes a ConfigUtil call that is evaluated while parsing.
     */
    private static final String CONFIG =
            "import com.mathworks.toolbox.distcomp.util.ConfigUtil;\n"
            + "com.sun.jini.start {\n"
            + "    hostName = \"head.cluster\";\n"
            + "    logFile = ConfigUtil.concat(new String[] {\"/var/log/worker\", ConfigUtil.getServicePostfix(\"worker\")});\n"
            + "    port = 27350;\n"
            + "    portText = \"27351\";\n"
            + "    empty = \"\";\n"
            + "}\n";

    private static ConfigFileWrapper wrapper() throws ConfigurationException {
        // The text comes from the reader, and the options array holds a single "-".
        return new ConfigFileWrapper(new StringReader(CONFIG), new String[] {"-"});
    }

    @Test
    public void readsEntriesOfTheStartComponentIncludingConfigUtilCalls() throws Exception {
        final ConfigFileWrapper config = wrapper();
        assertEquals("head.cluster", config.getNonEmptyStringEntry("hostName"));
        // ConfigUtil.concat joins the base path with the worker postfix, giving the value
        // asserted.
        assertEquals("/var/log/worker_mlworker_log", config.getStringEntry("logFile"));
        assertEquals(27350, config.getIntEntry("port"));
        // A string entry holding digits is read as an int, and the default of 1 is used only when
        // the entry is absent.
        assertEquals(27351, config.getIntEntry("portText", 1));
        assertEquals(5, config.getIntEntry("missing", 5));
        assertEquals(true, config.getBooleanEntry("missing", true));
    }

    /**
     * Reads the entry as a non-empty string, expects a ConfigurationException that is also an
     * I18nMatlabIdentifiedException, and compares both its ID and its message.
     */
    private static void assertFailsWith(final String entry, final String messageID, final String message) throws Exception {
        try {
            wrapper().getNonEmptyStringEntry(entry);
            fail("Reading " + entry + " should fail");
        } catch (final ConfigurationException e) {
            assertEquals(messageID, ((I18nMatlabIdentifiedException) e).getMessageID());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void missingAndEmptyEntriesFailWithCatalogMessages() throws Exception {
        assertFailsWith("portNumber", "parallel:cluster:mjs:NoEntryFound", "parallel:cluster:mjs:NoEntryFound: portNumber");
        assertFailsWith("empty", "parallel:cluster:mjs:EmptyEntry", "parallel:cluster:mjs:EmptyEntry: empty");
        // Reading the int entry port as a string fails with a general problem ID whose message
        // carries no entry name.
        assertFailsWith("port", "parallel:cluster:mjs:ProblemReadingConfigFile", "parallel:cluster:mjs:ProblemReadingConfigFile");
    }

    @Test
    public void serviceLogPostfixesFollowTheServiceType() {
        assertEquals("_jobmanager_log", ConfigUtil.getServicePostfix("jobmanager"));
        assertEquals("_lookup_sharedvm_log", ConfigUtil.getServiceSharedVMPostfix("lookup"));
        // An unknown service type has no postfix and gives null.
        assertEquals(null, ConfigUtil.getServicePostfix("unknown"));
    }
}
