/*
 * Answers editor open requests by building an OpenFileResponseMessageDO and delivering it to the
 * client. createFileResponse canonicalizes the name, then either reads an existing file or creates
 * a new one only inside the user's home directory. Any failure is recorded as a fault on the
 * response instead of being thrown. sendOpenFileResponse then routes the response through the
 * AsyncEval service when streaming eval is active, or into this service's message container for
 * request-response delivery. The user manager and file service given to the constructor supply the
 * user token and home directory for every check.
 */
package com.mathworks.matlabserver.workercommon.client.services;

import com.mathworks.matlabserver.internalservices.common.MessageContainerDO;
import com.mathworks.matlabserver.internalservices.faults.MessageFaultDO;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.file.FileService;
import com.mathworks.matlabserver.internalservices.file.OpenFileResponseMessageDO;
import com.mathworks.matlabserver.internalservices.serviceregistry.RegistryService;
import com.mathworks.matlabserver.internalservices.serviceregistry.ServiceRegistryFactory;
import com.mathworks.matlabserver.worker.desktopservices.AsyncEval;
import com.mathworks.matlabserver.worker.desktopservices.UserManager;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigBean;
import com.mathworks.matlabserver.worker_config_management.MatlabServerConfigFactory;
import com.mathworks.matlabserver.workercommon.client.StreamingEvalSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.logging.Logger;

public class ClientEditorServiceImpl implements ClientEditorService {
    private static final Logger logger = Logger.getLogger(ClientEditorServiceImpl.class.getName());
    private final MessageContainerDO messageContainer = new MessageContainerDO();
    private final FileService fileService;
    private final UserManager userManager;

    public ClientEditorServiceImpl(UserManager userManager, FileService fileService) {
        this.userManager = userManager;
        this.fileService = fileService;
    }

    /**
     * Opens only an existing file and adds the cursor line and column. If the file is missing, the
     * response still carries these values alongside the fault.
     */
    public void openToLine(String name, int lineNumber, int position)
    {
        OpenFileResponseMessageDO response = createFileResponse(name, true);
        response.setLineNumber(lineNumber);
        response.setColumn(position);
        sendOpenFileResponse(response);
    }

    @Override
    public void createOrOpenFile(String name) {
        // Passes openOnly false, so a missing file may be created.
        openFile(name, false);
    }

    private void openFile(String name, boolean openOnly) {
        OpenFileResponseMessageDO response = createFileResponse(name, openOnly);
        sendOpenFileResponse(response);
    }

    /**
     * Never throws: every outcome, including exceptions from canonicalization or the file service,
     * ends as a file or a fault on the returned response.
     */
    private OpenFileResponseMessageDO createFileResponse(String name, boolean openOnly) {
        OpenFileResponseMessageDO response = new OpenFileResponseMessageDO();
        try {
            //Get the full canonicalized path
            String canonicalPath = new File(name).getCanonicalPath();
            FileInfoDO fileInfo = new FileInfoDO(canonicalPath);

            FileDO file = null;
            // An existing file is read wherever it lies; the home directory check below applies
            // only to creating a missing file.
            if (fileService.exists(userManager.getUserToken(), fileInfo)) {
                //file already exists
                file = fileService.read(userManager.getUserToken(), fileInfo);
            }
            else if (openOnly) {
                //only an existing file may be opened here, and it is missing
                response.setFault(new MessageFaultDO("FileService.IOError", "File read error - file does not exist"));
            }
            //check if we have permission to create the file
            else if (isWithinDir(canonicalPath, userManager.getUserHomeDir())) {
                // The same FileDO passed to create is the one the response returns.
                file = new FileDO(fileInfo);
                fileService.create(userManager.getUserToken(), file);
            } else {
                response.setFault(new MessageFaultDO("FileService.IOError", "File read/create permission error"));
            }
            //add the file to the response
            if(file != null) {
                response.setFile(file);
            }
        } catch (Exception e) {
            // The exception's message becomes the fault text, and it may be null for exceptions
            // that carry no message.
            response.setFault(new MessageFaultDO("FileService.IOError", e.getMessage()));
        }
        return response;
    }

    /**
     * Both paths are canonical, so a symlinked home directory still matches. Path.startsWith
     * compares whole name elements: /home/u/x lies within /home/u, but /home/u2/x does not.
     */
    private static boolean isWithinDir(String canonicalPath, String dir) throws IOException {
        Path base = new File(dir).getCanonicalFile().toPath();
        return new File(canonicalPath).toPath().startsWith(base);
    }

    protected void sendOpenFileResponse(OpenFileResponseMessageDO response) {
        // When streaming eval is active but disabled in the config, sendViaStreamingEval does
        // nothing, so the response is neither sent nor queued.
        if (StreamingEvalSupport.getInstance().isStreamingEvalActive()) {
            logger.info("Sending OpenFileResponse through streaming eval:\n" + response);
            sendViaStreamingEval(response);
        } else {
            logger.info("Sending OpenFileResponse through request-response:\n" + response);
            // Queued under the message class for whoever later reads getMessageContainer.
            messageContainer.addMessage(OpenFileResponseMessageDO.class, response);
        }
    }

    private void sendViaStreamingEval(OpenFileResponseMessageDO response) {
        // only if streaming eval is enabled in the server config
        MatlabServerConfigBean config = MatlabServerConfigFactory.getConfig();
        if (config != null && config.isStreamingEvalEnabled()) {
            RegistryService registryService = ServiceRegistryFactory.getServiceRegistry();
            AsyncEval asyncEvalService = (AsyncEval) registryService.getService(AsyncEval.class);
            asyncEvalService.openFileInEditor(response);
        }
    }

    @Override
    public MessageContainerDO getMessageContainer() {
        return  messageContainer;
    }
}
