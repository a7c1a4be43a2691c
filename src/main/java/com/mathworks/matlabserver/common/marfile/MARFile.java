/*
 * Serializable holder pairing a file name with its text contents. Instances come only from
 * newInstanceFromFile because the constructor is private, though both fields stay mutable through
 * public setters.
 */
package com.mathworks.matlabserver.common.marfile;

import java.io.Serializable;

public class MARFile implements Serializable
{
    private static final long serialVersionUID = 1L;
    private String fMFileName;
    private String fMFileContents;

    private MARFile()
    {
    }

    /**
     * Sets the name and then the contents through the public setters; neither value is checked, so
     * nulls are stored as given.
     */
    public static MARFile newInstanceFromFile(String mFileName, String mFileContents)
    {
        MARFile marFile = new MARFile();
        marFile.setMFileName(mFileName);
        marFile.setMFileContents(mFileContents);
        
        return marFile;
    }

    public void setMFileName(String mFileName)
    {
        this.fMFileName = mFileName;
    }

    public String getMFileName()
    {
        return this.fMFileName;
    }

    public void setMFileContents(String mFileContents)
    {
        this.fMFileContents = mFileContents;
    }

    public String getMFileContents()
    {
        return this.fMFileContents;
    }
}
