/*
 * Both callbacks are empty, so a subclass overrides only the one it needs. The servlet container
 * calls contextInitialized when the web application starts and contextDestroyed when it ends.
 */
package com.mathworks.matlabserver.connectorcommon.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * A context listener that does nothing; web applications extend it with what their start and
 * end need.
 */
public class NullContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
    }
}
