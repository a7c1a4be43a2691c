/*
 * A request holding one FileInfoDO through a plain getter and setter; with no equals or hashCode
 * overrides, it keeps whatever identity rules the base class defines.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

@ExposeClass
public class DisplayVersionRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
	private static final long serialVersionUID = 1L;

	public FileInfoDO getFileInfo()
    {
        return fileInfo;
    }

    public void setFileInfo(FileInfoDO fileInfo)
    {
        this.fileInfo = fileInfo;
    }

    private FileInfoDO fileInfo;

}
