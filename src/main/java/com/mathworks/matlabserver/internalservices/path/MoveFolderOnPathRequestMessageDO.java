/*
 * Request message carrying two folder strings for a search-path move: the folder to relocate and
 * the folder whose position it should take. Both fields start as empty strings, and equals and
 * hashCode are built from the pair of values, so two requests naming the same two folders compare
 * equal and hash alike.
 */
package com.mathworks.matlabserver.internalservices.path;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

/**
 * Internal only. Moves the position of a folder on the MATLAB search path. As a
 * folder also describes a MATLAB scope, any higher priority scopes will
 * also be affected.
 *
 */
@Dependencies({ DependencyTypes.INTERPRETER, DependencyTypes.PATH })
public class MoveFolderOnPathRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;
    // Both folders default to the empty string, so an instance made with the no-argument
    // constructor can be compared and hashed straight away.
    private String originalFolder = "";
    private String newFolder = "";

    public MoveFolderOnPathRequestMessageDO() {
    }

    // Callers must pass non-null strings here and to the setters, since equals and hashCode call
    // methods on both fields directly.
    public MoveFolderOnPathRequestMessageDO( String originalFolder, String newFolder ) {
        this.originalFolder = originalFolder;
        this.newFolder = newFolder;
    }

    public String getOriginalFolder() {
        return originalFolder;
    }

    public void setOriginalFolder( String originalFolder ) {
        this.originalFolder = originalFolder;
    }

    public String getNewFolder() {
        return newFolder;
    }

    public void setNewFolder( String newFolder ) {
        this.newFolder = newFolder;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        if ( !(o instanceof MoveFolderOnPathRequestMessageDO) ) return false;

        MoveFolderOnPathRequestMessageDO that = (MoveFolderOnPathRequestMessageDO) o;

        if ( !newFolder.equals(that.newFolder) ) return false;
        if ( !originalFolder.equals(that.originalFolder) ) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The combination depends on order: swapping the two folders gives a different hash, in
        // step with equals, which checks each field against its own counterpart.
        int result = originalFolder.hashCode();
        result = 31 * result + newFolder.hashCode();
        return result;
    }
}
