package com.mathworks.matlabserver.config_management.config;

/**
 * Named configuration values.
 */
public interface ConfigService {
    /**
     * The value of the key, or null when no layer sets it.
     */
    String getValue(String key);
}
