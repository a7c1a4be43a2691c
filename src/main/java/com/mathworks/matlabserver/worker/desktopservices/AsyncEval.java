package com.mathworks.matlabserver.worker.desktopservices;

import com.mathworks.matlabserver.internalservices.file.OpenFileResponseMessageDO;

/**
 * Interface for asynchronous calls: clearing the command window and opening a file in the editor.
 *
 */
public interface AsyncEval {
    void clearCommandWindow();
    /**
     * This takes the response from an open-file request and opens that file in the editor.
     */
    void openFileInEditor(OpenFileResponseMessageDO openFileResponse);
}
