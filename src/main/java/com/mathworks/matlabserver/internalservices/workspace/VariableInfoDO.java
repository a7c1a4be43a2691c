/*
 * A serializable record of one workspace variable that holds only its name; WorkspaceImpl sets it
 * once for each name that who returns.
 */
package com.mathworks.matlabserver.internalservices.workspace;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * A variable of the workspace.
 */
@ExposeClass
public class VariableInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
