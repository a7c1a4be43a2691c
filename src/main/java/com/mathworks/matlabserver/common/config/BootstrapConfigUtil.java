package com.mathworks.matlabserver.common.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility class to load properties from the bootstrap configuration file.
 */
public class BootstrapConfigUtil {
    private static final Logger logger = Logger.getLogger(BootstrapConfigUtil.class.getName());
    private static final String ADMIN_ID_KEY = "ufr.admin.id";
    private static final String ADMIN_PASSWORD_KEY = "ufr.admin.password";
    /**
     * Replaced, not merged, on every loadBootstrapProperties call; the load getters read whichever
     * set was loaded last.
     */
    private Properties bootstrapProps;
    private static final String SHARING_DOMAIN_CHECK = "ufr.sharing.domainCheck";
    private static final String AUTHORIZATION_ENABLED = "ufr.authorizationEnabled";

    /**
     * A missing bootstrap file does not throw. It leaves the properties empty, so every load call
     * returns its default.
     */
    public BootstrapConfigUtil(String bootstrapUrl) throws IOException {
        loadBootstrapProperties(bootstrapUrl);
    }

    /**
     * Loads the bootstrap properties
     *
     * @param bootstrapUrl
     * @return the properties loaded from the specified bootstrap file
     * @throws IOException in case of any file loading failures
     */
    public Properties loadBootstrapProperties(String bootstrapUrl) throws IOException {

        InputStream bootstrapStream = null;
        // Reset before the lookup so a failed lookup leaves an empty set rather than the previous
        // contents.
        bootstrapProps = new Properties();

        try {
            // The class path is tried first. A relative name resolves against this class's
            // package; a name starting with '/' resolves against the class path root.
            bootstrapStream = getClass().getResourceAsStream(bootstrapUrl);

            if (bootstrapStream == null) {
                logger.info("Unable to find: " + bootstrapUrl + " on the class path, trying as a file.");
                //Try loading it as a file.
                File bootstrapFile = new File(bootstrapUrl);
                // Reached only when the class path has no match; the same string is then treated
                // as a filesystem path.
                if (bootstrapFile.exists()) {
                    bootstrapStream = FileUtils.openInputStream(bootstrapFile);
                }
            }

            if (bootstrapStream != null) {
                bootstrapProps.load(bootstrapStream);
            } else {
                // Logged, not thrown; callers see a missing file only through the defaults they
                // get back.
                logger.severe("unable to find the bootstrap file and load it: " + bootstrapUrl);
            }
        } finally {
            // Runs on every path, including a null stream. An IOException from load still
            // propagates after the close.
            IOUtils.closeQuietly(bootstrapStream);
        }

        return bootstrapProps;
    }

    /**
     * load the admin user id
     *
     * @param defaultId
     * @return the admin id configured in the bootstrap file, or the passed in
     * defaultId when admin id is not configured there
     */
    public String loadAdminId(String defaultId) {
        return loadValue(ADMIN_ID_KEY, defaultId);
    }


    public String loadAdminPassword(String defaultPassword) {
        return loadValue(ADMIN_PASSWORD_KEY, defaultPassword);
    }

    /**
     * @param key
     * @param defaultValue
     * @return the value for a key in the bootstrap file, defaults to the
     * provided default value if the key is missing.
     */
    public String loadValue(String key, String defaultValue) {
        // containsKey is used, so a key present with an empty value returns the empty string
        // rather than the default.
        if (bootstrapProps.containsKey(key)) {
            return bootstrapProps.getProperty(key);
        } else {
            logger.warning("Unable to find the '" + key + "' property in the bootstrap file.");
            return defaultValue;
        }
    }

    /**
     * load cross-domain check configuration
     *
     * @param defaultValue
     * @return boolean
     * if not present it defaults to defaultValue
     */
    public boolean loadDomainCheck(boolean defaultValue) {
        // Anything other than a case-insensitive "true" in the file yields false, even when
        // defaultValue is true.
        return Boolean.parseBoolean(loadValue(SHARING_DOMAIN_CHECK, String.valueOf(defaultValue)));
    }

    /**
     * load authorization state
     *
     * @param authorizationEnabled
     * @return boolean
     * if not present it defaults to authorizationEnabled
     */
    public boolean loadAuthorizationEnabled(boolean authorizationEnabled) {
        // As with loadDomainCheck, any configured value other than "true" disables this,
        // regardless of the default passed in.
        return Boolean.parseBoolean(loadValue(AUTHORIZATION_ENABLED, String.valueOf(authorizationEnabled)));
    }

}
