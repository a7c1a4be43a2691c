package com.mathworks.matlabserver.internalservices.file;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractMessageDO;

/**
 * Request to get the current directory. If folder to change to provided then it sets to current directory
 * and returns it.
 * <p>
 * <b>Note</b> MLS does not support non blocking calls from foreground.
 *
 */
@ExposeClass
@Dependencies({DependencyTypes.INTERPRETER, DependencyTypes.POST_MESSAGE})
public class CurrentFolderRequestMessageDO extends AbstractMessageDO implements FileServiceRequest
{
    private static final long serialVersionUID = 1L;

    /**
     * Gets the directory to change to
     *
     * @return directory to change to
     */
    public String getChangeTo()
    {
        return changeTo;
    }

    /**
     * Sets the directory to change to
     *
     * @param changeTo directory to change to
     */
    public void setChangeTo(String changeTo)
    {
        this.changeTo = changeTo;
    }

    // A null value means no change is requested, so the request only reports the current folder.
    private String changeTo;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CurrentFolderRequestMessageDO that = (CurrentFolderRequestMessageDO) o;

        // Compares only changeTo; two requests that both leave it null are equal regardless of
        // inherited fields.
        if (changeTo != null ? !changeTo.equals(that.changeTo) : that.changeTo != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with equals: equal changeTo strings give equal hashes, and null gives 0.
        return changeTo != null ? changeTo.hashCode() : 0;
    }
}
