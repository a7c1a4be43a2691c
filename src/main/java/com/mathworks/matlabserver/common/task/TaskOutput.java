/*
 * Holds the result of one task: captured evalc text, image and data byte arrays, the workspace
 * variable list, an error flag and the ID of the task it answers. TaskUtil fills it from a decoded
 * response map.
 */
package com.mathworks.matlabserver.common.task;

import java.io.Serializable;
import java.util.ArrayList;

public final class TaskOutput implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    private String                  fEvalcOutput            = "";
    /**
     * Stays null until setImages is called; the same holds for fData and fWorkspaceList.
     */
    private ArrayList<byte[]>       fImages;
    private ArrayList<byte[]>       fData;
    private String                  fThisID;
    private boolean                 fErrorOccurred          = false;
    private ArrayList<WorkspaceVariable>       fWorkspaceList;
    
    /**
     * Gives the same result as newInstance(id); both create an output tagged with the given task
     * ID.
     */
    public static TaskOutput createNewTaskResult(final String id)
    {
        return new TaskOutput(id);
    }
    
    public static TaskOutput newInstance()
    {
        // The ID stays null, so getID returns null for outputs built this way.
        return new TaskOutput(null);
    }
    
    public static TaskOutput newInstance(final String id)
    {
        return new TaskOutput(id);
    }
    
    private TaskOutput(final String id)
    {
        fThisID = id;
    }
    
    public String getID()
    {
        return fThisID;
    }
    
    public void setWorkspaceList(final ArrayList<WorkspaceVariable> list)
    {
        fWorkspaceList = list;
    }
    
    public ArrayList<WorkspaceVariable> getWorkspaceList()
    {
        return fWorkspaceList;
    }
    
    public String getEvalcOutput()
    {
        return fEvalcOutput;
    }
    
    public void setEvalcOutput(final String s)
    {
        fEvalcOutput = s;
    }
    
    public void setData(final ArrayList<byte[]> data)
    {
        fData = data;
    }
    
    public ArrayList<byte[]> getData()
    {
        return fData;
    }
    
    public void setImages(final ArrayList<byte[]> images)
    {
        fImages = images;
    }
    
    public ArrayList<byte[]> getImages()
    {
        return fImages;
    }
    
    public void setErrorOccurred(final boolean b)
    {
        fErrorOccurred = b;
    }
    
    public boolean getErrorOccurred()
    {
        return fErrorOccurred;
    }
}
