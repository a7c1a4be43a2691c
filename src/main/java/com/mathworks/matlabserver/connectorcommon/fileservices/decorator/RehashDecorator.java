/*
 * Wraps another file service so that each successful write is followed by a MATLAB rehash for the
 * same user. This applies to whole-file updates and to content-only updates.
 */
package com.mathworks.matlabserver.connectorcommon.fileservices.decorator;

import com.mathworks.matlabserver.connectorcommon.fileservices.util.EvalUtil;
import com.mathworks.matlabserver.fileservices.decorator.FileServiceAbstractDecorator;
import com.mathworks.matlabserver.internalservices.faults.MLSException;
import com.mathworks.matlabserver.internalservices.file.FileDO;
import com.mathworks.matlabserver.internalservices.file.FileInfoDO;
import com.mathworks.matlabserver.internalservices.security.UserTokenDO;

import java.io.InputStream;

/**
 * File service decorator that runs the MATLAB rehash command after a file
 * has been updated, so the MATLAB process sees the changed files.
 */
public class RehashDecorator extends FileServiceAbstractDecorator
{
    
    public RehashDecorator()
    {        
    }
    
    @Override
    public FileInfoDO update(UserTokenDO userToken, FileDO fileToUpdate) throws MLSException {
        // The write runs first; if it throws, the exception propagates and no rehash happens, so a
        // rehash only follows a completed write.
        FileInfoDO result = super.update(userToken, fileToUpdate);
        rehash(userToken);
        return result;
    }

    @Override
    public FileInfoDO updateContent(UserTokenDO userToken, FileInfoDO fileInfo,
            InputStream fileContent) throws MLSException {
        FileInfoDO result = super.updateContent(userToken, fileInfo, fileContent);
        rehash(userToken);
        return result;
    }
    
    private void rehash(UserTokenDO userToken){
        // A new EvalUtil is made for each rehash, and the command is evaluated under the token of
        // the user who wrote the file.
        EvalUtil util = new EvalUtil();
        util.evalMcode(userToken, "rehash");       
    }
}
