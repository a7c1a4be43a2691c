package com.mathworks.matlabserver.worker_config_management;

import com.mathworks.matlabserver.worker_config_management.logging.LoggingManager;

/**
 * Wrapper class to load and access the worker's configuration data.
 */
public final class MatlabServerConfigFactory {
    /**
     * This is shared by both loaders and getConfig. The first non-null bean stored here is kept
     * for the life of the class.
     */
    private static MatlabServerConfigBean sConfigBean;

    /**
     * Load the configuration file without applying logging settings.  If it is already loaded, return the config bean.
     * @param pathAndFileOfPropertiesFile properties file to load.
     * @return the config bean that is loaded from the given config file.
     */
    public synchronized static MatlabServerConfigBean loadWithNoLoggingSideEffects(String pathAndFileOfPropertiesFile) {
        // Once a bean is stored, the path argument is ignored. A failed load leaves it null, so
        // the next call tries again.
        if (sConfigBean == null) {
            System.out.println("Loading property values from worker.properties in bean. Ensuring No Logging Side-effects");
            final MatlabServerConfigBean configBean = MatlabServerConfigLoadWorkerProperties.loadProperties(pathAndFileOfPropertiesFile);
            if (configBean != null) {
                sConfigBean = configBean;
            }
        }
        return sConfigBean;        
        
    }   
    /**
     * Load the configuration file.  If it is already loaded, return the config bean.
     *
     * @param pathAndFileOfPropertiesFile properties file to load.
     * @return the config bean that is loaded from the given config file.
     */
    public synchronized static MatlabServerConfigBean load(String pathAndFileOfPropertiesFile) {
        if (sConfigBean == null) {
            System.out.println("Loading property values from worker.properties in bean.");
            final MatlabServerConfigBean configBean = MatlabServerConfigLoadWorkerProperties.loadProperties(pathAndFileOfPropertiesFile);
            if (configBean != null) {
                // Logging is configured before the dump so that the dump goes through the new
                // settings.
                LoggingManager.apply(configBean);
                configBean.dumpToLog();
                sConfigBean = configBean;
            }
        }
        return sConfigBean;
    }

    /**
     * Return the worker's config bean.
     *
     * @return the config bean for the worker.  Create a new bean if one is not already created.
     */
    public static MatlabServerConfigBean getConfig() {
        // Calling this before any load stores a default bean, and later load calls then return it
        // without reading the file.
        if (sConfigBean==null) {
            sConfigBean = MatlabServerConfigBean.newInstance();
        }
        return sConfigBean;
    }
}
