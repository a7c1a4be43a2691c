/*
 * Carries out app package operations: extraction, uninstall and path lookup run as MATLAB workers
 * that the caller waits on, metadata is read through PackagingNatives into a map that
 * AppMetadataImpl wraps, and launching an app submits a MATLAB request without waiting.
 */
package com.mathworks.appmanagement;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class PackagingApiImpl implements PackagingApi
{
    private final MatlabWorkerFactory matlabWorkerFactory;

    PackagingApiImpl(MatlabWorkerFactory factory)
    {
        matlabWorkerFactory = factory;
    }

    public final void extract(File aSource, File aDestination) throws Exception
    {
        AppManagementMatlabWorker worker = matlabWorkerFactory.createInstallAppMatlabWorker(aSource, aDestination);
        worker.go();
        // get is called only to wait for the worker to finish; its value is discarded.
        worker.get();
    }

    public final void run(String aGuid, File aDirectory) throws Exception
    {
        final String appPath = aDirectory.getAbsolutePath();

        final String intentionallyUnavailableMatlabFunction = "appinstall.internal.runapp";

        MatlabFevalRequest stationeryRequest = new MatlabFevalRequest(intentionallyUnavailableMatlabFunction,
                                                                      0, new Object[]{aGuid, appPath});
        // The request carries the GUID and absolute folder path, asks for zero outputs and is not
        // awaited, so run returns as soon as it is queued.
        MvmContext.get().getExecutor().submit(stationeryRequest);
    }

    public void uninstall(File aAppDirectory, File aPathDirectory) throws Exception
    {
        AppManagementMatlabWorker worker = matlabWorkerFactory.createUninstallAppMatlabWorker(aPathDirectory);
        worker.go();
        worker.get();
    }
    
    public AppMetadata getAppMetadata(File aFileLocation) throws Exception
    {
        Map<String, Object> appInfoMap = getMatlabAppInfo(aFileLocation);
        putImageDataInMap(appInfoMap, AppProperty.SCREENSHOT.get(), getMatlabAppScreenshot(aFileLocation));
        putImageDataInMap(appInfoMap, AppProperty.ICON.get(), getMatlabAppIcon(aFileLocation));

        List<byte[]> scaledIcons = new ArrayList<byte[]>();
        boolean hasScaledIcons = false;
        // Indices 0 to 2 match AppMetadataImpl's ICON64, ICON24 and ICON16, which getScaledIcon
        // uses to index this list. For example, a package with only the middle icon yields [null,
        // bytes, null]; when all three are empty the key is left out and getScaledIcon falls back
        // to the generic icons.
        for (int i = 0; i < 3; ++i) {
            byte[] scaledIcon = getMatlabAppScaledIcon(aFileLocation, i);
            if (scaledIcon.length > 0) {
                scaledIcons.add(scaledIcon);
                hasScaledIcons = true;
            } else {
                // keep each icon at the index of its size
                scaledIcons.add(null);
            }
        }
        if (hasScaledIcons) {
            appInfoMap.put(AppProperty.SCALED_ICONS.get(), scaledIcons);
        }
        
        return new AppMetadataImpl(appInfoMap);
    }
    
    public String getAppGuid(File aFileLocation) throws Exception 
    {
        // The whole info map is read just to take its GUID entry.
        Map<String, Object> appInfoMap = getMatlabAppInfo(aFileLocation);
        return (String)appInfoMap.get(AppProperty.GUID.get());
    }

    private void putImageDataInMap(Map<String, Object> aMap, String aKey, byte[] aImageData)
    {
        // An empty array means the package has no such image; leaving the key out lets
        // AppMetadataImpl fall back to its default icon or screenshot.
        if (aImageData.length > 0) {
            aMap.put(aKey, aImageData);
        }
    }

    public String getAppPathName(final String aFileName) throws Exception
    {
        AppManagementMatlabWorker worker = matlabWorkerFactory.createGetAppPathNameMatlabWorker(aFileName);
        worker.go();
        return (String)worker.get();
    }

    private Map<String, Object> getMatlabAppInfo(File aFileLocation) { return PackagingNatives.getMatlabAppInfo(aFileLocation); }
    private byte[] getMatlabAppIcon(File aFileLocation) { return PackagingNatives.getMatlabAppIcon(aFileLocation); }
    private byte[] getMatlabAppScaledIcon(File aFileLocation, int aSize) { return PackagingNatives.getMatlabAppScaledIcon(aFileLocation, aSize); }
    private byte[] getMatlabAppScreenshot(File aFileLocation) { return PackagingNatives.getMatlabAppScreenshot(aFileLocation); }
}
