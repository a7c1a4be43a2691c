/*
 * An immutable pair of a web application's name and path, made through create and read through the
 * two getters. Nothing is checked, so null or empty values are kept as given.
 */
package com.mathworks.matlabserver.connectorcommon.embeddedwebserver;

/**
 * A web application of the web server: the name it is served under and the path of its folder or
 * war file.
 */
public final class WebAppDescriptor {

    private final String name;
    private final String webAppPath;

    private WebAppDescriptor(String name, String webAppPath) {
        this.name = name;
        this.webAppPath = webAppPath;
    }

    public static WebAppDescriptor create(String name, String webAppPath) {
        return new WebAppDescriptor(name, webAppPath);
    }

    public String getName() {
        return name;
    }

    public String getWebAppPath() {
        return webAppPath;
    }
}
