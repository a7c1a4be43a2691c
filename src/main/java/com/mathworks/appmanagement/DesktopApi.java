/*
 * Declares the desktop-side operations app management needs: adding and removing app entries,
 * clearing the My Apps gallery, calling a MATLAB function for a path string, and writing a message
 * to the Command Window.
 */
package com.mathworks.appmanagement;

import java.lang.reflect.InvocationTargetException;

interface DesktopApi
{
    void addItem(AppManagementApi aApi, AppMetadata aMetaData) throws InvocationTargetException, InterruptedException;

    void removeItem(AppMetadata aMetaData) throws InvocationTargetException, InterruptedException;

    String getUserPath(final String functionName, final Object[] args) throws Exception;

    void clearMyAppsGallery() throws InvocationTargetException, InterruptedException;

    void logToCommandWindow(String logStatement);
}
