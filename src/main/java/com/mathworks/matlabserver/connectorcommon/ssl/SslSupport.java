package com.mathworks.matlabserver.connectorcommon.ssl;

import com.mathworks.services.Prefs;

import java.io.File;

/**
 * SSL support of the connector's web server.
 */
public final class SslSupport {

    private static final String CERTIFICATE_FILE = "connector_certificate.pem";

    private SslSupport() {
    }

    /**
     * The certificate of the secure connector is kept in the user's preferences folder.
     */
    public static String getCertificateLocation() {
        return new File(Prefs.getPropertyDirectory(), CERTIFICATE_FILE).getPath();
    }
}
