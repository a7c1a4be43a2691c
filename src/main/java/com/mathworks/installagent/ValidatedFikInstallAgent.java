/*
 * Reads the installation key once, at injection, from the Properties that Guice supplies. Later
 * changes to those properties are not seen, and a missing key makes getFik return null.
 */
package com.mathworks.installagent;

import com.google.inject.Inject;
import com.mathworks.install.ValidatedFik;
import com.mathworks.wizard.PropertyKey;

import java.util.Properties;

/**
 * The install agent's installation key: the one the installer was started with, if any; the
 * installer's licensing service validates it.
 */
final class ValidatedFikInstallAgent implements ValidatedFik {
    private final String fik;

    @Inject
    ValidatedFikInstallAgent(Properties properties) {
        this.fik = properties.getProperty(PropertyKey.FILE_INSTALLATION_KEY.get());
    }

    public String getFik() {
        return fik;
    }
}
