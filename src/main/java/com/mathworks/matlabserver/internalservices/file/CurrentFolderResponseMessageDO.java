/*
 * Carries the current folder's file information back to the caller as a response message. Its one
 * field, currentFolder, is the only state consulted by equals and hashCode, so inherited response
 * state such as faults does not take part in comparison.
 */
package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

/**
 * Response to obtain the current directory.
 *
 */
@ExposeClass
@Dependencies(DependencyTypes.POST_MESSAGE)
public class CurrentFolderResponseMessageDO extends AbstractResponseMessageDO
{
    private static final long serialVersionUID = 1L;

    /**
     * Gets the current folder information.
     *
     * @return folder
     */
    public FileInfoDO getCurrentFolder()
    {
        return currentFolder;
    }

    /**
     * Sets the current folder information
     *
     * @param currentFolder folder
     */
    public void setCurrentFolder(FileInfoDO currentFolder)
    {
        this.currentFolder = currentFolder;
    }

    /**
     * Null until setCurrentFolder is called; while unset, the response equals any other response
     * of this class whose folder is also unset.
     */
    private FileInfoDO currentFolder;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Checking getClass rather than using instanceof means a subclass instance never equals
        // this one.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CurrentFolderResponseMessageDO that = (CurrentFolderResponseMessageDO) o;

        if (currentFolder != null ? !currentFolder.equals(that.currentFolder) : that.currentFolder != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        return currentFolder != null ? currentFolder.hashCode() : 0;
    }
}
