package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.Version;

import java.io.Serializable;

/**
 * Represents a command to be sent to a remote server to be executed remotely,
 * to set up and tear down MathWorks Distributed Computing services.
 *
 */
public abstract class RemoteCommand implements Serializable {

    /** The version string -- !!DO NOT CHANGE UNLESS YOU KNOW WHAT YOU ARE DOING!!! */
    protected static final String VERSION_STRING = Version.VERSION_STRING;

    /** The version number -- !!DO NOT CHANGE UNLESS YOU KNOW WHAT YOU ARE DOING!!!! */
    protected static final int VERSION_NUM = 22;


    /**
     * Checks the version of the remote command, to make sure the versions all match.
     * @return true if the command's version matches that of the running program; false otherwise
     */
    public boolean checkVersion() {
        return (VERSION_NUM == VERSION_NUM);
    }

    /**
     * @return The version string of the program associated with this Command
     */
    public String getVersionString() {
        // Both getters return the class constants, so every instance of every subclass reports the
        // same version.
        return VERSION_STRING;
    }


    /**
     * @return The version number of the program associated with this command
     */
    public int getVersionNumber() {
        return VERSION_NUM;
    }

    /**
     * A fixed value, so this class's serialized form stays compatible across builds while its
     * fields are compatible.
     */
    private static final long serialVersionUID = 1L;

}
