/*
 * Implements DesktopApi by forwarding gallery changes to a UserAppToolSetFactory and MATLAB calls
 * to workers from a MatlabWorkerFactory, both supplied through the constructor, while logging goes
 * straight to the MVM executor.
 */
package com.mathworks.appmanagement;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;

import java.lang.reflect.InvocationTargetException;

final class DesktopApiImpl implements DesktopApi
{
    private final MatlabWorkerFactory matlabWorkerFactory;
    private final UserAppToolSetFactory userAppToolSetFactory;

    DesktopApiImpl(MatlabWorkerFactory aMatlabWorkerFactory, UserAppToolSetFactory aUserAppToolSetFactory)
    {
        matlabWorkerFactory = aMatlabWorkerFactory;
        userAppToolSetFactory = aUserAppToolSetFactory;
    }

    public final void addItem(AppManagementApi aApi, AppMetadata aMetaData)
    throws InvocationTargetException, InterruptedException
    {
        userAppToolSetFactory.addApp(aApi, aMetaData);
    }

    public final void removeItem(AppMetadata aMetaData)
    throws InvocationTargetException, InterruptedException
    {
        userAppToolSetFactory.removeApp(aMetaData);
    }

    public final String getUserPath(final String functionName, final Object[] args)
    throws Exception
    {
        final AppManagementMatlabWorker worker =
          matlabWorkerFactory.createGetAppInstallDirectoryWorker(functionName, args);
        // go starts the worker and get blocks until its result arrives, so getUserPath is
        // synchronous; the result is cast to String.
        worker.go();
        return (String)worker.get();
    }

    public void clearMyAppsGallery()
    throws InvocationTargetException, InterruptedException
    {
        userAppToolSetFactory.clearMyAppsGallery();
    }

    public void logToCommandWindow(final String logStatement)
    {
        final MVM mvm = MvmContext.get();

        // Does not support response
        MatlabFevalRequest stationeryRequest = new MatlabFevalRequest("warning", 0, new Object[] {logStatement});
        // Passing the text to MATLAB's warning function with zero outputs is what puts it in the
        // Command Window; the method returns as soon as the request is queued.
        mvm.getExecutor().submit(stationeryRequest);
    }
}
