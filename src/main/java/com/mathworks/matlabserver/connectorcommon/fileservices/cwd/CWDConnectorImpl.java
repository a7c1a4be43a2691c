/*
 * Supplies the current-folder file service with file information by looking up the registered file
 * service in the service registry and handing the read straight to it. The constructor only passes
 * the worker configuration and user manager to the inherited service.
 */
package com.mathworks.matlabserver.connectorcommon.fileservices.cwd;

import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.workercommon.desktopservices.WorkerConfig;
import com.mathworks.matlabserver.workercommon.desktopservices.cwd.CWDFileServiceImpl;

public class CWDConnectorImpl extends CWDFileServiceImpl
{
    public CWDConnectorImpl(WorkerConfig workerConfig, UserManager userManager)
    {
        super(workerConfig, userManager);
    }
   
    protected FileInfoDO readFileInfo(UserTokenDO userToken, FileInfoDO fileInfo)
    {
        // The registry is queried on every call, so whichever FileService is registered at that
        // moment answers; the user token and file info pass through unchanged.
        final RegistryService registry = ServiceRegistryFactory.getServiceRegistry();
        final FileService fileService = (FileService) registry.getService(FileService.class);
      
        final FileInfoDO result = fileService.readInfo(userToken, fileInfo);  
        
        return result;
    }
    
}
